package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A collocation style. Two styles are equal when their ids are, so a selection survives a
 * reload of the style list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StyleObj implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int sex; // 0, 1, or 2 for both

	public StyleObj() {
	}

	public StyleObj(int id, String name, int sex) {
		this.id = id;
		this.name = name;
		this.sex = sex;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof StyleObj)) {
			return false;
		}
		return id == ((StyleObj) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}

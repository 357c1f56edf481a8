/*
 * Holds one brand group (id, title, picture), read from JSON through the empty constructor and the
 * setters, or built directly by the three-value constructor.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BrandGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String pic;

	public BrandGroup() {
	}

	/**
	 * Assigns the three values as given, and a null title or pic is stored unchanged.
	 */
	public BrandGroup(int id, String title, String pic) {
		this.id = id;
		this.title = title;
		this.pic = pic;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}

/*
 * Holds one top-level group with an id, two names and an icon. It is read from JSON through the
 * empty constructor and the setters, or built by the four-value constructor.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsMainGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String cn_name;
	private String en_name;
	private String icon;

	/**
	 * Jackson needs this no-argument constructor to build the object from JSON.
	 */
	public GoodsMainGroup() {
	}

	/**
	 * Stores the four values as given, in the order id, cn_name, en_name, icon. The two names
	 * share a type, so swapping them still compiles.
	 */
	public GoodsMainGroup(int id, String cn_name, String en_name, String icon) {
		this.id = id;
		this.cn_name = cn_name;
		this.en_name = en_name;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCn_name() {
		return cn_name;
	}

	public void setCn_name(String cn_name) {
		this.cn_name = cn_name;
	}

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}

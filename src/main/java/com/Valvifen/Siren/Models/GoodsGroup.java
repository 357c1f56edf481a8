/*
 * Holds one category with its id, its name and its sub-categories, which are read from JSON as a
 * list of GoodsDetailGroup.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * Null when the JSON has no sub key. getSub returns this same list, so changes made through it
	 * change the group.
	 */
	private ArrayList<GoodsDetailGroup> sub;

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

	public ArrayList<GoodsDetailGroup> getSub() {
		return sub;
	}

	public void setSub(ArrayList<GoodsDetailGroup> sub) {
		this.sub = sub;
	}

}

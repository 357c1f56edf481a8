/*
 * Holds one variant's id, color fields, size, price and stock count; Jackson fills it through the
 * setters, skipping unknown JSON keys.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Skus implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String color;
	private String color_desc;
	private String main_color;
	private String size;
	/**
	 * A double here, unlike the String prices of the other models, so it can go into arithmetic
	 * without parsing but carries binary rounding; for example 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double price;
	/**
	 * A plain int, so it reads 0 when absent.
	 */
	private int stock;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor_desc() {
		return color_desc;
	}

	public void setColor_desc(String color_desc) {
		this.color_desc = color_desc;
	}

	public String getMain_color() {
		return main_color;
	}

	public void setMain_color(String main_color) {
		this.main_color = main_color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

}

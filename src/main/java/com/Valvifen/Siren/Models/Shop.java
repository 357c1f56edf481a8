/*
 * Holds one shop's account name, names, address, opening text, logo, detail, phone, code and
 * coordinates, plus a distance, a history date and a check flag. Jackson fills it through the
 * setters, skipping unknown JSON keys. The class only stores values and computes nothing, so
 * distance and check hold whatever the JSON or a caller set.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shop implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String username;
	private String shop_name;
	private String shop_title;
	private String shop_address;
	private String shop_open;
	private String shop_logo;
	private String shop_detail;
	/**
	 * telephone and pos_code are Strings, so leading zeros and symbols survive intact.
	 */
	private String telephone;
	private String pos_code;
	/**
	 * The coordinates are primitive doubles, so a shop without them reads as 0.0, 0.0 rather than
	 * null, and a real zero can't be told apart from a missing one.
	 */
	private double shop_lat;
	private double shop_lng;
	private double distance;
	/**
	 * Kept as text; nothing here parses it into a date.
	 */
	private String history_date;
	/**
	 * Defaults to false; Jackson binds it through isCheck and setCheck under the key check.
	 */
	private boolean check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getShop_title() {
		return shop_title;
	}

	public void setShop_title(String shop_title) {
		this.shop_title = shop_title;
	}

	public String getShop_address() {
		return shop_address;
	}

	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}

	public String getShop_open() {
		return shop_open;
	}

	public void setShop_open(String shop_open) {
		this.shop_open = shop_open;
	}

	public String getShop_logo() {
		return shop_logo;
	}

	public void setShop_logo(String shop_logo) {
		this.shop_logo = shop_logo;
	}

	public String getShop_detail() {
		return shop_detail;
	}

	public void setShop_detail(String shop_detail) {
		this.shop_detail = shop_detail;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPos_code() {
		return pos_code;
	}

	public void setPos_code(String pos_code) {
		this.pos_code = pos_code;
	}

	public double getShop_lat() {
		return shop_lat;
	}

	public void setShop_lat(double shop_lat) {
		this.shop_lat = shop_lat;
	}

	public double getShop_lng() {
		return shop_lng;
	}

	public void setShop_lng(double shop_lng) {
		this.shop_lng = shop_lng;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getHistory_date() {
		return history_date;
	}

	public void setHistory_date(String history_date) {
		this.history_date = history_date;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}

/*
 * Holds one shop's pos_code and shop_address as read from JSON.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenDian implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Productids has fields with the same names and types, so a chosen shop's values can be set on
	 * a line through setPos_code and setShop_address.
	 */
	private String pos_code;
	private String shop_address;

	public String getPos_code() {
		return pos_code;
	}

	public void setPos_code(String pos_code) {
		this.pos_code = pos_code;
	}

	public String getShop_address() {
		return shop_address;
	}

	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}

}

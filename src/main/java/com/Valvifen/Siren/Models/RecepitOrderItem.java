/*
 * Holds one order's id, time, price, title, icon and related text plus a check flag; Jackson fills
 * it through the setters and skips unknown JSON keys.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecepitOrderItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String orderid;
	private String ordertime;
	/**
	 * The price is text, not a number; parse it before arithmetic.
	 */
	private String price;
	private String p_rejname;
	private String people;
	private String title;
	private String icon;
	/**
	 * Defaults to false, so an item stays unchecked until the JSON carries check or setCheck(true)
	 * is called; Jackson binds it through isCheck and setCheck under the key check.
	 */
	private boolean check;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getP_rejname() {
		return p_rejname;
	}

	public void setP_rejname(String p_rejname) {
		this.p_rejname = p_rejname;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}

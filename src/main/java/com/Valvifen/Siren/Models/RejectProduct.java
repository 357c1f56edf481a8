/*
 * Holds a product's title, brand and brand id, image, ys and cm, count, price, a state code and a
 * flag. Jackson fills it through the setters, skipping unknown JSON keys, and nothing here checks
 * or converts the values.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RejectProduct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String brand;
	/**
	 * A plain int, so a missing key reads as 0.
	 */
	private int pinpaiid;
	private String img;
	private String ys; // 颜色
	private String cm; // 尺码
	/**
	 * count and price are text; parse them before arithmetic or comparison.
	 */
	private String count;
	private String price;
	private int state;
	/**
	 * Jackson binds it through isHideEqualPinPai and setHideEqualPinPai under the key
	 * hideEqualPinPai; it stays false until set.
	 */
	private boolean hideEqualPinPai;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public int getPinpaiid() {
		return pinpaiid;
	}

	public void setPinpaiid(int pinpaiid) {
		this.pinpaiid = pinpaiid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getYs() {
		return ys;
	}

	public void setYs(String ys) {
		this.ys = ys;
	}

	public String getCm() {
		return cm;
	}

	public void setCm(String cm) {
		this.cm = cm;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isHideEqualPinPai() {
		return hideEqualPinPai;
	}

	public void setHideEqualPinPai(boolean hideEqualPinPai) {
		this.hideEqualPinPai = hideEqualPinPai;
	}

}

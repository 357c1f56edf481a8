/*
 * Carries one server cart line as Jackson reads it, through the implicit empty constructor and the
 * setters. The text fields pro_id to kc match, in order and type, the parameters of the Productids
 * text constructor, which parses the numeric ones. The typed fields after them, is_baoshui to sid,
 * match that constructor's longer form in the same way.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One line of the cart kept on the server. The values arrive as text and are converted when
 * the line is turned into a Productids.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CartList implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Must hold a whole number such as "12" before Productids parses it, and "12.0", " 12" or null
	 * makes that parse throw NumberFormatException.
	 */
	private String pro_id;
	private String skuid;
	private String pro_img;
	private String pro_title;
	private String ys; // 颜色
	private String cm; // 尺码
	/**
	 * Parsed by Double.valueOf in Productids, which trims blanks, so " 99.50" gives 99.5, while a
	 * null here throws NullPointerException there.
	 */
	private String pric;
	/**
	 * A whole number, parsed like pro_id, so "2" becomes a count of 2.
	 */
	private String pro_num;
	private String brand_title;
	private String brand_id;
	/**
	 * Parsed like pro_id into the stock of the Productids line.
	 */
	private String kc; // 库存
	private int is_baoshui;
	private int zt;
	/**
	 * Already numeric, so it reads 0.0 when the JSON lacks it, while the text fields above stay
	 * null instead.
	 */
	private double is_cx_price;
	private int is_cx_number;
	/**
	 * These two times are kept as text, and nothing here parses or compares them.
	 */
	private String is_cx_stime;
	private String is_cx_etime;
	private int sid; // shop id

	public String getPro_id() {
		return pro_id;
	}

	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}

	public String getSkuid() {
		return skuid;
	}

	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}

	public String getPro_img() {
		return pro_img;
	}

	public void setPro_img(String pro_img) {
		this.pro_img = pro_img;
	}

	public String getPro_title() {
		return pro_title;
	}

	public void setPro_title(String pro_title) {
		this.pro_title = pro_title;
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

	public String getPric() {
		return pric;
	}

	public void setPric(String pric) {
		this.pric = pric;
	}

	public String getPro_num() {
		return pro_num;
	}

	public void setPro_num(String pro_num) {
		this.pro_num = pro_num;
	}

	public String getBrand_title() {
		return brand_title;
	}

	public void setBrand_title(String brand_title) {
		this.brand_title = brand_title;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getKc() {
		return kc;
	}

	public void setKc(String kc) {
		this.kc = kc;
	}

	public int getIs_baoshui() {
		return is_baoshui;
	}

	public void setIs_baoshui(int is_baoshui) {
		this.is_baoshui = is_baoshui;
	}

	public int getZt() {
		return zt;
	}

	public void setZt(int zt) {
		this.zt = zt;
	}

	public double getIs_cx_price() {
		return is_cx_price;
	}

	public void setIs_cx_price(double is_cx_price) {
		this.is_cx_price = is_cx_price;
	}

	public int getIs_cx_number() {
		return is_cx_number;
	}

	public void setIs_cx_number(int is_cx_number) {
		this.is_cx_number = is_cx_number;
	}

	public String getIs_cx_stime() {
		return is_cx_stime;
	}

	public void setIs_cx_stime(String is_cx_stime) {
		this.is_cx_stime = is_cx_stime;
	}

	public String getIs_cx_etime() {
		return is_cx_etime;
	}

	public void setIs_cx_etime(String is_cx_etime) {
		this.is_cx_etime = is_cx_etime;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

}

/*
 * Jackson-bound record for one goods entry of a topic: its id and title, an icon image with its
 * pixel width and height, a member price, a favourite flag, a like count and four is_cx_ values (a
 * price, a number, and start and end times kept as plain strings). Jackson takes the JSON key
 * names from the getter and setter names, so underscored keys such as img_width or is_cx_stime
 * bind as they are. Unknown keys are skipped, and any missing key leaves its field at 0 or null.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String icon;
	private int img_width;
	private int img_height;
	/**
	 * Boxed, so a missing memprice stays null instead of reading as 0; callers must check for null
	 * before unboxing.
	 */
	private Double memprice;
	private int isfavorite;
	private int likenum;
	/**
	 * Primitive, unlike memprice, so a missing is_cx_price cannot be told apart from a real 0.
	 */
	private double is_cx_price;
	private int is_cx_number;
	private String is_cx_stime;
	private String is_cx_etime;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getImg_width() {
		return img_width;
	}

	public void setImg_width(int img_width) {
		this.img_width = img_width;
	}

	public int getImg_height() {
		return img_height;
	}

	public void setImg_height(int img_height) {
		this.img_height = img_height;
	}

	public Double getMemprice() {
		return memprice;
	}

	public void setMemprice(Double memprice) {
		this.memprice = memprice;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}

	public int getLikenum() {
		return likenum;
	}

	public void setLikenum(int likenum) {
		this.likenum = likenum;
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

}

/*
 * Holds one goods item for lists, read from JSON or built by the ten-value constructor. Jackson
 * uses the empty constructor and the setters and skips unknown keys. price, tagprice and model_id
 * are boxed and stay null when missing, while the other numbers become 0.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsObj implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String brand;
	private String pic;
	/**
	 * Boxed, so a null price or tagprice makes any unboxing, such as double p = getPrice(), throw
	 * NullPointerException.
	 */
	private Double price;
	private Double tagprice;
	private int isfavorite; // 1: in my favourites
	/**
	 * An int here, unlike the Integer likenum of CollocationsAndGoods.
	 */
	private int likenum;
	/**
	 * Boxed, so an item without a model reads null rather than 0.
	 */
	private Integer model_id;
	private int onsale;
	private String sj; // "0": on the shelf, otherwise off it
	private int is_baoshui; // 1: bonded goods
	private int zt; // 1: can be picked up in a shop
	private double is_cx_price; // 促销价
	private int is_cx_number; // 促销数量
	/**
	 * Kept as text, and nothing here parses or compares these times.
	 */
	private String is_cx_stime;
	private String is_cx_etime;

	/**
	 * Jackson needs this constructor, because declaring the ten-value constructor leaves no
	 * implicit one.
	 */
	public GoodsObj() {
	}

	/**
	 * Sets the first ten fields only, so sj, is_baoshui, zt and the four is_cx values keep null or
	 * 0 until their setters are called. price and tagprice are neighbouring Doubles, so swapping
	 * them still compiles.
	 */
	public GoodsObj(int id, String title, String brand, String pic, Double price, Double tagprice,
			int isfavorite, int likenum, Integer model_id, int onsale) {
		this.id = id;
		this.title = title;
		this.brand = brand;
		this.pic = pic;
		this.price = price;
		this.tagprice = tagprice;
		this.isfavorite = isfavorite;
		this.likenum = likenum;
		this.model_id = model_id;
		this.onsale = onsale;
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

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getTagprice() {
		return tagprice;
	}

	public void setTagprice(Double tagprice) {
		this.tagprice = tagprice;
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

	public Integer getModel_id() {
		return model_id;
	}

	public void setModel_id(Integer model_id) {
		this.model_id = model_id;
	}

	public int getOnsale() {
		return onsale;
	}

	public void setOnsale(int onsale) {
		this.onsale = onsale;
	}

	public String getSj() {
		return sj;
	}

	public void setSj(String sj) {
		this.sj = sj;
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

}

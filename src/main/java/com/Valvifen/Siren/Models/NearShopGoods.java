/*
 * Carries one goods entry of a nearby shop as read by Jackson: id, product number, title, member
 * and mall prices, image path, monthly sales, promotion data and a status flag. The accessors only
 * copy values in and out; no field is computed or checked.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearShopGoods implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id; // 商品id
	private String producnumb; // 商品编号
	private String title; // 商品标题

	private Double memprice; // 会员价
	/**
	 * The monthly sales count is held as text, like the promotion times below.
	 */
	private String sale_count_month;

	private Double price; // 商城价

	private String titleimg; // 图片路径

	/**
	 * A primitive double, so a missing promotion price reads as 0.0, while memprice and price stay
	 * null.
	 */
	private double is_cx_price; // 促销商城价
	private int is_cx_number; // 促销组数
	/**
	 * The start and end times are kept as raw strings; nothing here parses them or compares them
	 * with the current time.
	 */
	private String is_cx_stime; // 促销-开始时间
	private String is_cx_etime; // 促销-结束时间

	/**
	 * Stays 0 until setZt or incoming JSON changes it.
	 */
	private int zt = 0; // 1:代表已经添加了物流方式与收货地址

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

	public int getZt() {
		return zt;
	}

	public void setZt(int zt) {
		this.zt = zt;
	}

	public String getProducnumb() {
		return producnumb;
	}

	public void setProducnumb(String producnumb) {
		this.producnumb = producnumb;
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

	public Double getMemprice() {
		return memprice;
	}

	public void setMemprice(Double memprice) {
		this.memprice = memprice;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getTitleimg() {
		return titleimg;
	}

	public void setTitleimg(String titleimg) {
		this.titleimg = titleimg;
	}

	public String getSale_count_month() {
		return sale_count_month;
	}

	public void setSale_count_month(String sale_count_month) {
		this.sale_count_month = sale_count_month;
	}
}

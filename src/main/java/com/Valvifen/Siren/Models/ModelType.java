/*
 * Plain Jackson data holder for one model or garment listing entry: source urls, brand and title,
 * pictures, prices, layer and type codes, a sale flag, a review count and a favourite flag. It has
 * no ORMLite annotations, so here it is filled only from JSON or setters and is never stored
 * through ORMLite. Each accessor reads or writes one field with no checks.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

//模型类

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelType implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int model_id;
	private String src;
	/**
	 * Jackson maps by getter and setter names, so it makes no difference that field declarations
	 * are split around the first accessors.
	 */
	private int sj;
	
	
	
	public int getSj() {
		return sj;
	}

	public void setSj(int sj) {
		this.sj = sj;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}

	private String src_low;
	/**
	 * Kept as a String, so the like count arrives and leaves as text and is never parsed as a
	 * number.
	 */
	private String likenum;
	private String brand;
	private String title;
	private String pic;
	private String pic_big;
	/**
	 * price and tagprice are boxed Doubles. A missing or null JSON value leaves them null, and
	 * unboxing them would then throw NullPointerException, whereas the int fields fall back to 0.
	 */
	private Double price;
	
	private Double tagprice;
	
	private int level;
	private int obj_type;
	private int model_type;
	private int onsale;   //是否可以选
	private int foot_angle;
	private int reviewcount;
	
	private int isfavorite;
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getModel_id() {
		return model_id;
	}

	public void setModel_id(int model_id) {
		this.model_id = model_id;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getSrc_low() {
		return src_low;
	}

	public void setSrc_low(String src_low) {
		this.src_low = src_low;
	}

	public String getLikenum() {
		return likenum;
	}

	public void setLikenum(String likenum) {
		this.likenum = likenum;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic_big() {
		return pic_big;
	}

	public void setPic_big(String pic_big) {
		this.pic_big = pic_big;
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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getObj_type() {
		return obj_type;
	}

	public void setObj_type(int obj_type) {
		this.obj_type = obj_type;
	}

	public int getModel_type() {
		return model_type;
	}

	public void setModel_type(int model_type) {
		this.model_type = model_type;
	}

	public int getOnsale() {
		return onsale;
	}

	public void setOnsale(int onsale) {
		this.onsale = onsale;
	}

	public int getFoot_angle() {
		return foot_angle;
	}

	public void setFoot_angle(int foot_angle) {
		this.foot_angle = foot_angle;
	}

	public int getReviewcount() {
		return reviewcount;
	}

	public void setReviewcount(int reviewcount) {
		this.reviewcount = reviewcount;
	}
	
	

}

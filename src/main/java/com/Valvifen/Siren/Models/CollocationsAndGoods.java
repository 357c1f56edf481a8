/*
 * One list row that may be a collocation or a goods item, with the fields of both kinds side by
 * side, and liketype says which kind it is. Jackson fills it through the implicit empty
 * constructor and the setters, so fields the JSON does not send keep their defaults. Boxed fields
 * (id, likenum, isfavorite, price, tagprice, model_id) stay null when missing, while primitive
 * ones become 0.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollocationsAndGoods implements Serializable {
	private static final long serialVersionUID = 1L;

	private int liketype; // 0: collocation, 1: goods
	/**
	 * Boxed, so a row without an id gives null, and int x = row.getId() then throws
	 * NullPointerException.
	 */
	private Integer id;
	private int uid;
	private String title;
	private String description;
	private String createtime;
	private String modifytime;
	/**
	 * An Integer here, while CollocationItem and GoodsObj keep likenum as an int, so a missing
	 * value reads as null rather than 0.
	 */
	private Integer likenum;
	private String cover;
	/**
	 * Primitive, so a goods row without a cover reads 0 for both sizes.
	 */
	private int cover_width;
	private int cover_height;
	private String portrait;
	private int state;
	private int reviewcount;
	/**
	 * Boxed like id, while GoodsObj and CollocationItem keep isfavorite as an int, so copying it
	 * from here needs a null check.
	 */
	private Integer isfavorite;
	private String nickname;
	private String image;
	private String brand;
	private String pic;
	/**
	 * Price and tag price are boxed, so for a collocation row without prices both getters return
	 * null. Check for null before unboxing or doing arithmetic.
	 */
	private Double price;
	private Double tagprice;
	private Integer model_id;
	/**
	 * Primitive while model_id above is boxed, so a missing onsale reads 0.
	 */
	private int onsale;
	/**
	 * Kept as text, and nothing here compares it.
	 */
	private String sj;

	public int getLiketype() {
		return liketype;
	}

	public void setLiketype(int liketype) {
		this.liketype = liketype;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getModifytime() {
		return modifytime;
	}

	public void setModifytime(String modifytime) {
		this.modifytime = modifytime;
	}

	public Integer getLikenum() {
		return likenum;
	}

	public void setLikenum(Integer likenum) {
		this.likenum = likenum;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getCover_width() {
		return cover_width;
	}

	public void setCover_width(int cover_width) {
		this.cover_width = cover_width;
	}

	public int getCover_height() {
		return cover_height;
	}

	public void setCover_height(int cover_height) {
		this.cover_height = cover_height;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getReviewcount() {
		return reviewcount;
	}

	public void setReviewcount(int reviewcount) {
		this.reviewcount = reviewcount;
	}

	public Integer getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(Integer isfavorite) {
		this.isfavorite = isfavorite;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

}

/*
 * Holds one collocation entry, read from JSON or built by the long constructor. Jackson creates it
 * through the empty constructor and fills it by setter, skipping unknown keys, so missing numbers
 * end as 0 and missing texts as null. The long constructor sets every field except ismycoll.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollocationItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int uid;
	private String title;
	private String description;
	private String createtime; // yyyy-MM-dd HH:mm:ss
	private String modifytime;
	private int likenum;
	private String cover;
	/**
	 * The cover size is stored as sent with the entry, with 0 for a missing value.
	 */
	private int cover_width;
	private int cover_height;
	private String portrait;
	private int state;
	private int reviewcount;
	private int isfavorite; // 1: in my favourites
	private String nickname;
	private String image;
	private int ismycoll; // 1: my own collocation

	/**
	 * Jackson needs this constructor because it builds the object empty and then calls the
	 * setters. Declaring the long constructor below would otherwise leave no no-argument one.
	 */
	public CollocationItem() {
	}

	/**
	 * Takes the values in field order and leaves ismycoll at 0, so a caller must call
	 * setIsmycoll(1) for an own collocation. Several neighbouring parameters share a type, such as
	 * cover_width and cover_height, or state, reviewcount and isfavorite. Swapping them still
	 * compiles but stores the wrong values.
	 */
	public CollocationItem(int id, int uid, String title, String description, String createtime,
			String modifytime, int likenum, String cover, int cover_width, int cover_height,
			String portrait, int state, int reviewcount, int isfavorite, String nickname,
			String image) {
		this.id = id;
		this.uid = uid;
		this.title = title;
		this.description = description;
		this.createtime = createtime;
		this.modifytime = modifytime;
		this.likenum = likenum;
		this.cover = cover;
		this.cover_width = cover_width;
		this.cover_height = cover_height;
		this.portrait = portrait;
		this.state = state;
		this.reviewcount = reviewcount;
		this.isfavorite = isfavorite;
		this.nickname = nickname;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public int getLikenum() {
		return likenum;
	}

	public void setLikenum(int likenum) {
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

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(int isfavorite) {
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

	public int getIsmycoll() {
		return ismycoll;
	}

	public void setIsmycoll(int ismycoll) {
		this.ismycoll = ismycoll;
	}

}

/*
 * Jackson-bound profile of a user: the username, nickname, description, registration time as text
 * and portrait image, three order counters, the counts of collocations, follows, fans and liked
 * goods, and a service phone number. The getter and setter names give the JSON keys, so bak_count
 * and like_goods bind as written. Unknown keys are skipped. Every counter is a primitive int, so a
 * count the server leaves out reads as 0 rather than null.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String nickname;
	private String desc;
	private String regtime;
	private String portrait;
	private int pay0; // 待付款
	private int pay1; // 待确认
	private int bak_count; // 已拒绝
	/**
	 * Social and activity counters; each one defaults to 0 when its key is absent.
	 */
	private int collocationsnum;
	private int followsnum;
	private int fansnum;
	private int like_goods;
	private String mirtel; // service phone

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getPay0() {
		return pay0;
	}

	public void setPay0(int pay0) {
		this.pay0 = pay0;
	}

	public int getPay1() {
		return pay1;
	}

	public void setPay1(int pay1) {
		this.pay1 = pay1;
	}

	public int getBak_count() {
		return bak_count;
	}

	public void setBak_count(int bak_count) {
		this.bak_count = bak_count;
	}

	public int getCollocationsnum() {
		return collocationsnum;
	}

	public void setCollocationsnum(int collocationsnum) {
		this.collocationsnum = collocationsnum;
	}

	public int getFollowsnum() {
		return followsnum;
	}

	public void setFollowsnum(int followsnum) {
		this.followsnum = followsnum;
	}

	public int getFansnum() {
		return fansnum;
	}

	public void setFansnum(int fansnum) {
		this.fansnum = fansnum;
	}

	public int getLike_goods() {
		return like_goods;
	}

	public void setLike_goods(int like_goods) {
		this.like_goods = like_goods;
	}

	public String getMirtel() {
		return mirtel;
	}

	public void setMirtel(String mirtel) {
		this.mirtel = mirtel;
	}

}

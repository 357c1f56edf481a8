/*
 * Holds one line of a points history as read from JSON: the change in points, when it happened and
 * its text. A missing jifen reads 0.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IntegralDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private int jifen; // points, negative when spent
	/**
	 * Kept as the text the server sent, and nothing here parses it.
	 */
	private String createtime;
	private String desc;

	public int getJifen() {
		return jifen;
	}

	public void setJifen(int jifen) {
		this.jifen = jifen;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}

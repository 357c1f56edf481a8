/*
 * Holds a user's int uid, nickname and portrait string; Jackson fills it through the setters and
 * skips unknown JSON keys.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelationItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A plain int, so a reply without uid leaves it 0.
	 */
	private int uid;
	private String nickname;
	private String portrait;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

}

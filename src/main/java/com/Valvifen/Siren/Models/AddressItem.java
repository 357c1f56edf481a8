/*
 * Holds one delivery address as Jackson reads it, through the implicit empty constructor and the
 * setters, so the key "rejname" goes to setRejname. Keys with no setter are skipped instead of
 * failing the read. No value is checked or changed on the way in.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Zero when the JSON has no id, since an int cannot be null.
	 */
	private int id;
	private String rejname; // 收货人
	/**
	 * Kept as text, so any leading zero in the value survives.
	 */
	private String mob;
	private String shen; // 省
	private String shi; // 市
	private String qu; // 区
	private String more; // 详细地址
	/**
	 * Also 0 when the key is missing, so such an address reads as not the default.
	 */
	private int isdefault; // 1: default address

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRejname() {
		return rejname;
	}

	public void setRejname(String rejname) {
		this.rejname = rejname;
	}

	public String getMob() {
		return mob;
	}

	public void setMob(String mob) {
		this.mob = mob;
	}

	public String getShen() {
		return shen;
	}

	public void setShen(String shen) {
		this.shen = shen;
	}

	public String getShi() {
		return shi;
	}

	public void setShi(String shi) {
		this.shi = shi;
	}

	public String getQu() {
		return qu;
	}

	public void setQu(String qu) {
		this.qu = qu;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public int getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

}

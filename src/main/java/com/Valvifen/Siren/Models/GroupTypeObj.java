package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A clothes group of the fitting room. Cached in the "grouptypeobj" table per model type, kept in sex.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "grouptypeobj")
public class GroupTypeObj implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private int type;

	@DatabaseField
	private int level;

	@DatabaseField
	private String icon;

	@DatabaseField
	private int isupdated; // 1: the group has new items

	@DatabaseField
	private int count; // number of items in the group

	@DatabaseField
	private int sex; // model type the group was loaded for

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIsupdated() {
		return isupdated;
	}

	public void setIsupdated(int isupdated) {
		this.isupdated = isupdated;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}

package com.Valvifen.Siren.sortlistview;

import com.Valvifen.Siren.Models.BrandGroup;

/**
 * One brand in the A-Z brand list: its name, the letter it is filed under ("A"-"Z" or "#"), the
 * brand itself, and whether it is the brand currently chosen.
 */
public class GroupMemberBean {

	private String name;

	private String sortLetters;

	private BrandGroup model;

	/** Chosen flag: the chosen brand's row is highlighted. */
	private boolean falg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public BrandGroup getModel() {
		return model;
	}

	public void setModel(BrandGroup model) {
		this.model = model;
	}

	public boolean isFalg() {
		return falg;
	}

	public void setFalg(boolean falg) {
		this.falg = falg;
	}
}

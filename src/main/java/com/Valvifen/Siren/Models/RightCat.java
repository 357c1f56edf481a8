package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Second level of the category page: a group of a main category (the left column) with its sub
 * categories. Cached in the "rightcat" table with the name and cover of its main category, so
 * the cached rows alone can draw the page; its subs are cached in "rightcatsub" and found again
 * by their group path, which starts with this group's.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "rightcat")
public class RightCat implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private int id;

	@DatabaseField
	private int pid; // id of the main category

	@DatabaseField
	private String pname; // name of the main category

	@DatabaseField
	private String pimage; // cover of the main category

	@DatabaseField
	private String name;

	@DatabaseField
	private String group; // category path "main-group"

	private ArrayList<RightCatSub> sub = new ArrayList<RightCatSub>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPimage() {
		return pimage;
	}

	public void setPimage(String pimage) {
		this.pimage = pimage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public ArrayList<RightCatSub> getSub() {
		return sub;
	}

	public void setSub(ArrayList<RightCatSub> sub) {
		this.sub = sub == null ? new ArrayList<RightCatSub>() : sub;
	}
}

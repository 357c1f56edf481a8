/*
 * Maps one banner both ways: Jackson fills it from JSON, and ORMLite stores each @DatabaseField as
 * a column named after its field. Both libraries need a no-argument constructor. The class has one
 * implicitly because it declares none, and adding a constructor with arguments would take it away.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Home page banner. Cached in the "conver" table and shown before the network answer arrives.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "conver")
public class Conver implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An ordinary column, not an ORMLite id field, since no field carries id or generatedId. Rows
	 * can be queried by column but cannot be looked up or updated by id.
	 */
	@DatabaseField
	private int id;

	@DatabaseField
	private String title;

	@DatabaseField
	private String img_url;

	@DatabaseField
	private int img_width;

	@DatabaseField
	private int img_height;

	@DatabaseField
	private int type; // 1: web page, 2: goods list of group, 3: topic goods

	@DatabaseField
	private String url;

	@DatabaseField
	private String group; // category path, e.g. "1-2-3"

	/**
	 * topic_id and sort are text here, while Active keeps them as int, so copying from an Active
	 * needs a conversion such as String.valueOf.
	 */
	@DatabaseField
	private String topic_id;

	@DatabaseField
	private String sort;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getImg_width() {
		return img_width;
	}

	public void setImg_width(int img_width) {
		this.img_width = img_width;
	}

	public int getImg_height() {
		return img_height;
	}

	public void setImg_height(int img_height) {
		this.img_height = img_height;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

}

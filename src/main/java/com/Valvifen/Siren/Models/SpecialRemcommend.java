/*
 * Has the same six columns and types as Recommend but is stored in its own table. Jackson fills it
 * through the setters with unknown keys skipped, and ORMLite takes each column name from the field
 * name, so renaming a field moves its column.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Special recommendation on the home page ("tbtuijian"), cached in the "specialrecommend" table.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "specialrecommend")
public class SpecialRemcommend implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No field is marked id, so ORMLite gets no primary key column for this table from this class.
	 */
	@DatabaseField
	private String produc_id; // goods id

	@DatabaseField
	private String title;

	@DatabaseField
	private String price;

	@DatabaseField
	private String img_url;

	/**
	 * These are ints, so an absent size reads 0 from JSON and from the row alike.
	 */
	@DatabaseField
	private int img_width;

	@DatabaseField
	private int img_height;

	public String getProduc_id() {
		return produc_id;
	}

	public void setProduc_id(String produc_id) {
		this.produc_id = produc_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

}

package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A remembered search keyword, kept as JSON in the preferences.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistorySearchKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name; // the keyword
	private String date; // yyyy-MM-dd HH:mm:ss of the last search

	public HistorySearchKey() {
	}

	public HistorySearchKey(String name, String date) {
		this.name = name;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}

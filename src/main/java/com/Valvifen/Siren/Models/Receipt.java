/*
 * Pairs an int index with a title; Jackson fills it from JSON through the setters, skipping
 * unknown keys, and it can be Java-serialized.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt implements Serializable {
	private static final long serialVersionUID = 1L;

	private int index;
	private String title;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}

/*
 * Jackson-bound entry of a topic list: its id, title, cover image, an optional link, the topic's
 * date as text and an optional sale id and name. Unknown JSON keys are skipped, so extra server
 * fields do not break parsing.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicObj implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String coverimg;
	private String url; // null opens the topic goods list
	private String topicdate; // yyyy-MM-dd HH:mm:ss
	/**
	 * Boxed, so a missing saleid stays null and is not confused with 0.
	 */
	private Integer saleid;
	private String salename;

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

	public String getCoverimg() {
		return coverimg;
	}

	public void setCoverimg(String coverimg) {
		this.coverimg = coverimg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTopicdate() {
		return topicdate;
	}

	public void setTopicdate(String topicdate) {
		this.topicdate = topicdate;
	}

	public Integer getSaleid() {
		return saleid;
	}

	public void setSaleid(Integer saleid) {
		this.saleid = saleid;
	}

	public String getSalename() {
		return salename;
	}

	public void setSalename(String salename) {
		this.salename = salename;
	}

}

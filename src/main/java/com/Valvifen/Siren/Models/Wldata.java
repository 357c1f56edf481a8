/*
 * One timestamped entry of a shipment trace, bound from JSON by Jackson; the time stays as the
 * server's text, and unknown keys are skipped.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Wldata implements Serializable {
	private static final long serialVersionUID = 1L;

	private String time;
	private String context; // 物流信息

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

}

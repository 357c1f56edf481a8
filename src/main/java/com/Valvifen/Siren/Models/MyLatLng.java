/*
 * Holds a latitude, a longitude and an optional name, built from two numbers or from a Baidu map
 * LatLng. As a Serializable extra it needs no no-argument constructor, since Object supplies the
 * one that Java serialization calls.
 */
package com.Valvifen.Siren.Models;

import com.baidu.mapapi.model.LatLng;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A position with an optional name, passed between screens as an extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyLatLng implements Serializable {
	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;
	private String name;

	public MyLatLng(double latitude, double longitude, String name) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
	}

	/**
	 * Copies only the two coordinates out of latLng, so the object never holds the LatLng itself.
	 * A null latLng throws NullPointerException before anything is set.
	 */
	public MyLatLng(LatLng latLng, String name) {
		this(latLng.latitude, latLng.longitude, name);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

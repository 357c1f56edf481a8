/*
 * Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder). The app
 * only creates and releases one and asks it nothing, so there is no search here and nothing to
 * release.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCoder {

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void destroy() {
	}
}

/*
 * Stand-in for the Baidu map SDK's location layer settings
 * (com.baidu.mapapi.map.MyLocationConfiguration). The plain map shows no location layer, so it
 * holds nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}

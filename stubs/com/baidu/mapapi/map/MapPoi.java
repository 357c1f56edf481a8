/*
 * Stand-in for the Baidu map SDK's point of interest (com.baidu.mapapi.map.MapPoi): a named
 * place on the map, the type of OnMapClickListener's poi taps. The plain map has no places and
 * reports no taps.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {

	private final String mName;
	private final LatLng mPosition;

	MapPoi(String name, LatLng position) {
		mName = name;
		mPosition = position;
	}

	public String getName() {
		return mName;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}

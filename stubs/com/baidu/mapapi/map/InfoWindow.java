/*
 * Stand-in for the Baidu map SDK's info window (com.baidu.mapapi.map.InfoWindow): a view shown
 * on the map. The plain map centres it; the point and offset have nowhere to place it.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}
}

/*
 * Stand-in for the Baidu map SDK's marker picture (com.baidu.mapapi.map.BitmapDescriptor), only
 * as the type of MyLocationConfiguration's custom marker; the app passes none.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private BitmapDescriptor() {
	}
}

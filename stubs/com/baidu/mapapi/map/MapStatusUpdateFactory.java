/*
 * Stand-in for the Baidu map SDK's camera change factory
 * (com.baidu.mapapi.map.MapStatusUpdateFactory): a change to a whole new MapStatus.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}

/*
 * Stand-in for the Baidu map SDK's own-position data (com.baidu.mapapi.map.MyLocationData), built
 * with MyLocationData.Builder. The plain map shows no location layer, so it holds nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	private MyLocationData() {
	}

	public static class Builder {
		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}

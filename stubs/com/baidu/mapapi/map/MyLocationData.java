/*
 * Stand-in for the Baidu map SDK's own-position data (com.baidu.mapapi.map.MyLocationData): the
 * point the location layer marks, built with MyLocationData.Builder.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	public final double latitude;
	public final double longitude;

	MyLocationData(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static class Builder {
		private double mLatitude;
		private double mLongitude;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mLatitude, mLongitude);
		}
	}
}

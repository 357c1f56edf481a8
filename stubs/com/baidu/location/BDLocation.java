/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): the position
 * LocationClient hands its listeners, with the SDK's result type (161 = network fix, 167 = the
 * server could not locate) and, when the option asks for it, an address text.
 */
package com.baidu.location;

public class BDLocation {

	private final int mLocType;
	private final double mLatitude;
	private final double mLongitude;
	private final String mAddrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The address, or null when the option did not ask for one or there is no fix. */
	public String getAddrStr() {
		return mAddrStr;
	}
}

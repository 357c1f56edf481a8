/*
 * Stand-in for the Baidu location SDK's request settings (com.baidu.location.LocationClientOption).
 * LocationClient uses isNeedAddress (whether a fix carries an address text); the mode, coordinate
 * type, scan span and GPS switch are kept as given, since the position comes from settings, not
 * from GPS or the network.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	private String mCoorType = "gcj02";
	private int mScanSpan;
	private boolean mNeedAddress;
	private boolean mOpenGps;

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	/** "gcj02", "bd09" or "bd09ll". */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** Milliseconds between fixes in the SDK; here each start gives one fix. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}

	boolean isNeedAddress() {
		return mNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}
}

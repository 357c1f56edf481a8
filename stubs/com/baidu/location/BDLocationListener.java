/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener): gets
 * each fix on the main thread, and the hotspot message (never sent here).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}

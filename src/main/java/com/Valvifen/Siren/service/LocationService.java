package com.Valvifen.Siren.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one Baidu location client (held by SirenApplication). Screens register their listener,
 * set the options and start it; they unregister and stop it when they go.
 */
public class LocationService {
	private LocationClient client = null;
	private LocationClientOption mOption;
	private final Object objLock = new Object();

	public LocationService(Context locationContext) {
		synchronized (objLock) {
			if (client == null) {
				client = new LocationClient(locationContext);
				client.setLocOption(getDefaultLocationClientOption());
			}
		}
	}

	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * Options take effect on the next start, so a running client is stopped first.
	 */
	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		if (client.isStarted()) {
			client.stop();
		}
		client.setLocOption(option);
		return true;
	}

	/**
	 * High accuracy, Baidu coordinates (bd09ll), with the address, a fix every 5 s.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mOption.setCoorType(Utils.CoorType_BD09LL);
			mOption.setScanSpan(5000);
			mOption.setIsNeedAddress(true);
			mOption.setOpenGps(true);
		}
		return mOption;
	}

	public void start() {
		synchronized (objLock) {
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (objLock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}
}

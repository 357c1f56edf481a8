/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). The device's
 * position is read from the JVM system properties siren.location.lat and siren.location.lng
 * (defaults 39.915 / 116.404, the centre of Beijing), with the optional address text
 * siren.location.address (default: built from the coordinates). Each start() hands one fix to
 * every registered listener on the main thread (no repeats by scan span), type 161; when a
 * property is not a number the fix has type 167 (the server could not locate) and no position.
 * The address is filled only when the option asks for it (setIsNeedAddress). A fix still on its
 * way when the client stops is dropped.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private static final int TYPE_NETWORK_LOCATION = 161;
	private static final int TYPE_SERVER_ERROR = 167;
	private static final double NO_POSITION = 4.9E-324;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	/** The context is not needed: the position comes from settings. */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			deliverFix();
		}
	}

	public void stop() {
		mStarted = false;
	}

	private void deliverFix() {
		final BDLocation location = currentLocation(mOption.isNeedAddress());
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				List<BDLocationListener> listeners;
				synchronized (mListeners) {
					listeners = new ArrayList<BDLocationListener>(mListeners);
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation currentLocation(boolean needAddress) {
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(System.getProperty("siren.location.lat", "39.915").trim());
			longitude = Double.parseDouble(System.getProperty("siren.location.lng", "116.404").trim());
		} catch (NumberFormatException e) {
			return new BDLocation(TYPE_SERVER_ERROR, NO_POSITION, NO_POSITION, null);
		}
		String address = null;
		if (needAddress) {
			address = System.getProperty("siren.location.address");
			if (address == null || address.trim().length() == 0) {
				address = String.format(Locale.US, "纬度%.5f, 经度%.5f", latitude, longitude);
			}
		}
		return new BDLocation(TYPE_NETWORK_LOCATION, latitude, longitude, address);
	}
}

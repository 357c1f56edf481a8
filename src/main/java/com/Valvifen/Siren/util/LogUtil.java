package com.Valvifen.Siren.util;

import android.util.Log;

/**
 * The app's log calls go through here so that they can be switched off in one place.
 */
public class LogUtil {

	/** Set to false to silence every LogUtil call, for example in a release build. */
	private static final boolean ENABLED = true;

	public static void i(String tag, String msg) {
		if (ENABLED) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (ENABLED) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}

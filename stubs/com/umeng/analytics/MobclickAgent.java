/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). Nothing is sent
 * anywhere: the session and page calls the app makes are accepted and dropped.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Start of an activity's session; no-op. */
	public static void onResume(Context context) {
	}

	/** End of an activity's session; no-op. */
	public static void onPause(Context context) {
	}

	/** A page (fragment) comes into view; no-op. */
	public static void onPageStart(String pageName) {
	}

	/** A page (fragment) leaves the view; no-op. */
	public static void onPageEnd(String pageName) {
	}
}

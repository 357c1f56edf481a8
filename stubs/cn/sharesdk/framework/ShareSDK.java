/*
 * Stand-in for the ShareSDK core (cn.sharesdk.framework.ShareSDK). There are no platform
 * connections to open or close, so starting and stopping do nothing; OnekeyShare shares on its
 * own.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}

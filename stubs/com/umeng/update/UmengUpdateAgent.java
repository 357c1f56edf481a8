/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent). No server is asked: the
 * "latest version" is the JVM system property umeng.update.version (unset or blank = no update),
 * with umeng.update.log (change text) and umeng.update.url (download address) beside it. update()
 * compares it with the installed versionName and answers later on the main thread, as the SDK
 * does: status 0 with the response when it is newer, 1 when not, 2 when only-Wi-Fi is on and the
 * active network is not Wi-Fi. With auto popup on, a status-0 answer also shows the update dialog
 * before the listener hears it.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;
	private static final int STATUS_NONE_WIFI = 2;

	private static boolean sUpdateOnlyWifi = true;
	private static boolean sUpdateAutoPopup = true;
	private static UmengUpdateListener sUpdateListener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sUpdateAutoPopup = autoPopup;
	}

	/** The listener is read when the answer arrives, so one set just after update() hears it. */
	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	/** Starts a check; the answer is posted to the main thread. */
	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int status;
				UpdateResponse response = null;
				if (sUpdateOnlyWifi && !isWifi(context)) {
					status = STATUS_NONE_WIFI;
				} else {
					String latest = System.getProperty("umeng.update.version", "").trim();
					String installed = installedVersion(context);
					boolean newer = latest.length() > 0 && compareVersions(latest, installed) > 0;
					status = newer ? STATUS_YES : STATUS_NO;
					response = new UpdateResponse(newer, newer ? latest : installed,
							newer ? System.getProperty("umeng.update.log", "") : "",
							newer ? System.getProperty("umeng.update.url", "") : "");
				}
				if (status == STATUS_YES && sUpdateAutoPopup) {
					showUpdateDialog(context, response);
				}
				UmengUpdateListener listener = sUpdateListener;
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
			}
		});
	}

	/** Offers the update; "update now" opens the download address when there is one. */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		if (response == null || !response.hasUpdate) {
			return;
		}
		StringBuilder message = new StringBuilder("最新版本: ").append(response.version);
		if (response.updateLog != null && response.updateLog.length() > 0) {
			message.append("\n\n").append(response.updateLog);
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (response.path != null && response.path.length() > 0) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static String installedVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Compares dotted version names part by part, numerically where both parts are numbers. */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			if (x.matches("\\d+") && y.matches("\\d+")) {
				c = Long.compare(Long.parseLong(x), Long.parseLong(y));
			} else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}

/*
 * Starts a car route from the user's position to a shop in the Gaode or Baidu map app, or in that
 * map's web page when the app is not installed. Each open method builds one URI, uses isInstalled
 * to choose between the app form and the web form, and passes the URI to startView. startView
 * sends an ACTION_VIEW intent and shows a toast when nothing can handle it. Positions arrive in
 * bd09ll: the Gaode path converts both points to GCJ-02 with bd09ToGcj02 first, and the Baidu path
 * passes them on unchanged.
 */
package com.Valvifen.Siren.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Route from the user's position to a shop in the Gaode (高德) or Baidu map app, or in the
 * map's web page when the app is not installed. Positions come in Baidu coordinates (bd09ll).
 */
public class OpenLocalMapUtil {

	/**
	 * Package names that isInstalled checks and that are set on the app intent, so that only that
	 * app can take it.
	 */
	private static final String GAODE_PACKAGE = "com.autonavi.minimap";
	private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

	/**
	 * Pi scaled by 3000/180, used in the small angle and radius corrections of bd09ToGcj02.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 高德地图 route by car. Gaode works in GCJ-02, so both points are converted from bd09ll.
	 */
	public static void openGaoDeMap(Context context, double fromLat, double fromLng,
			String fromName, double toLat, double toLng, String toName) {
		double[] from = bd09ToGcj02(fromLat, fromLng);
		double[] to = bd09ToGcj02(toLat, toLng);
		// Empty names fall back to fixed labels. Names are URI-encoded because they may hold
		// Chinese text or reserved characters such as '&'.
		String sName = Uri.encode(nameOr(fromName, "我的位置"));
		String dName = Uri.encode(nameOr(toName, "目的地"));
		String appName = Uri.encode(getAppName(context));
		String uri;
		if (isInstalled(context, GAODE_PACKAGE)) {
			// t=0: by car; dev=0: the points are already GCJ-02.
			uri = "androidamap://route?sourceApplication=" + appName
					+ "&slat=" + from[0] + "&slon=" + from[1] + "&sname=" + sName
					+ "&dlat=" + to[0] + "&dlon=" + to[1] + "&dname=" + dName
					+ "&dev=0&t=0";
			startView(context, uri, GAODE_PACKAGE);
		} else {
			// The web form takes each point as lng,lat,name, the reverse of the app URI's separate
			// lat and lon fields.
			uri = "https://uri.amap.com/navigation?from=" + from[1] + "," + from[0] + "," + sName
					+ "&to=" + to[1] + "," + to[0] + "," + dName
					+ "&mode=car&coordinate=gaode&callnative=0&src=" + appName;
			startView(context, uri, null);
		}
	}

	/**
	 * 百度地图 route by car, in bd09ll.
	 */
	public static void openBaiduMap(Context context, double fromLat, double fromLng,
			String fromName, double toLat, double toLng, String toName) {
		String origin = "latlng:" + fromLat + "," + fromLng + "|name:"
				+ Uri.encode(nameOr(fromName, "我的位置"));
		String destination = "latlng:" + toLat + "," + toLng + "|name:"
				+ Uri.encode(nameOr(toName, "目的地"));
		String src = Uri.encode(context.getPackageName());
		String uri;
		if (isInstalled(context, BAIDU_PACKAGE)) {
			uri = "baidumap://map/direction?origin=" + origin + "&destination=" + destination
					+ "&coord_type=bd09ll&mode=driving&src=" + src;
			startView(context, uri, BAIDU_PACKAGE);
		} else {
			uri = "http://api.map.baidu.com/direction?origin=" + origin + "&destination="
					+ destination + "&coord_type=bd09ll&mode=driving&output=html&src=" + src;
			startView(context, uri, null);
		}
	}

	/** {lat, lng} in GCJ-02 for a bd09ll point. */
	private static double[] bd09ToGcj02(double bdLat, double bdLng) {
		// Removes Baidu's fixed offset, then shifts the radius and angle slightly. The result is
		// {lat, lng}, which matches how the callers read from[0] and from[1].
		double x = bdLng - 0.0065;
		double y = bdLat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	private static void startView(Context context, String uri, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		if (packageName != null) {
			intent.setPackage(packageName);
		}
		// Starting an activity from a context that is not an Activity needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "无法打开地图", Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	private static String nameOr(String name, String fallback) {
		return TextUtils.isEmpty(name) ? fallback : name;
	}
}

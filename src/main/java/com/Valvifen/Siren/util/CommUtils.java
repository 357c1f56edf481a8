package com.Valvifen.Siren.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public class CommUtils {

	/** The manifest meta-data that names the store the app was distributed through. */
	private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

	/** Mobile numbers as the registration screen accepts them: 11 digits starting 13/14/15/17/18. */
	private static final Pattern MOBILE_NO = Pattern.compile("[1][34578]\\d{9}");

	private static Toast sToast;

	/**
	 * Shows a short toast. A toast still on screen is replaced rather than queued behind, so a
	 * burst of messages does not keep the screen busy. Safe to call from any thread.
	 */
	public static void makeToast(final Context context, final String message) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					makeToast(context, message);
				}
			});
			return;
		}
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		sToast.show();
	}

	/**
	 * Shows the message for a nonzero RetCode from the shop server. The text is the server's own,
	 * fetched from its error-code list when the caller is an activity; when that list cannot be
	 * read (or the caller is not an activity) the code itself is shown.
	 */
	public static void makeToast(final Context context, final int retCode) {
		if (context == null) {
			return;
		}
		final String fallback = "操作失败（错误码：" + retCode + "）";
		if (!(context instanceof Activity)) {
			makeToast(context, fallback);
			return;
		}
		RequestHelper.getErrorCodeMessage((Activity) context, retCode, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String message = null;
				try {
					JsonNode jn = new ObjectMapper().readTree(response);
					JsonNode ret = jn.findValue("RetCode");
					JsonNode msg = jn.findValue("message");
					if (ret != null && ret.asInt() == 0 && msg != null) {
						message = msg.asText();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				makeToast(context, StringUtil.isNotBlank(message) ? message : fallback);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				makeToast(context, fallback);
			}
		});
	}

	/**
	 * A user is logged in when LoginActivity (or registration) has stored both a nonzero user_id
	 * and a user_token in the "siren" preferences; logging out writes 0 and "" back.
	 */
	public static boolean isLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("siren", Context.MODE_PRIVATE);
		return sp.getInt("user_id", 0) != 0 && !StringUtil.isEmpty(sp.getString("user_token", ""));
	}

	/** dp to pixels at the screen's density, rounded to the nearest pixel. */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/** Width of the screen in pixels, from the resources' display metrics. */
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Height of the screen in pixels, from the resources' display metrics. */
	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Width of the default display in pixels, as the window manager reports it. */
	public static int getScreenWidth(Context context) {
		return getWindowMetrics(context).widthPixels;
	}

	/** Height of the default display in pixels, as the window manager reports it. */
	public static int getScreenHeight(Context context) {
		return getWindowMetrics(context).heightPixels;
	}

	private static DisplayMetrics getWindowMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return context.getResources().getDisplayMetrics();
		}
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** A price with two decimals, rounded half-up: 105 gives "105.00", 9.995 gives "10.00". */
	public static String getPriceString(double price) {
		return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The exact product of two amounts (price times count), without binary rounding noise. */
	public static Double mul(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE_NO.matcher(mobile).matches();
	}

	/**
	 * The distribution channel named by the manifest's UMENG_CHANNEL meta-data, or "" when the
	 * manifest names none.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				Object channel = metaData.get(CHANNEL_META_DATA);
				if (channel != null) {
					return channel.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}

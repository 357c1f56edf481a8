/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface). No push server is reached:
 * setAliasAndTags checks the alias and tags as JPush does (at most 40 bytes each, letters, digits,
 * _ and a few signs), keeps an accepted alias as this device's alias (static, readable through
 * getRecordedAlias; resetForTest() clears it) and reports the result code to the callback on the
 * main thread: 0 when accepted, 6003/6004 for a bad/long alias, 6005/6006 for a bad/long tag. A
 * null alias leaves it unchanged; an empty one clears it. init and the resume/pause reports only
 * keep their state.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {

	/** Intent extra holding the custom JSON of a notification the user opened. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final Pattern VALID = Pattern.compile("[\\p{L}\\p{N}_!@#$&*+=.|]*");
	private static final int MAX_BYTES = 40;

	private static String sPackageName;
	private static String sAlias;

	private JPushInterface() {
	}

	public static void init(Context context) {
		sPackageName = context.getPackageName();
		cn.jiguang.b.a_2.c_3 = sPackageName;
	}

	/** The screen in front is reported to push statistics; nothing to count here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		final int code = check(alias, tags);
		if (code == 0 && alias != null) {
			synchronized (JPushInterface.class) {
				sAlias = alias.length() == 0 ? null : alias;
			}
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, alias, tags);
				}
			});
		}
	}

	/** The alias last accepted, or null when none is set. */
	public static synchronized String getRecordedAlias() {
		return sAlias;
	}

	public static synchronized void resetForTest() {
		sAlias = null;
	}

	private static int check(String alias, Set<String> tags) {
		if (alias != null) {
			if (!VALID.matcher(alias).matches()) {
				return 6003;
			}
			if (alias.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) {
				return 6004;
			}
		}
		if (tags != null) {
			for (String tag : tags) {
				if (tag == null || tag.length() == 0 || !VALID.matcher(tag).matches()) {
					return 6005;
				}
				if (tag.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) {
					return 6006;
				}
			}
		}
		return 0;
	}
}

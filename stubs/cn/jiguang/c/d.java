/*
 * Stand-in for the JCore SDK's logger (cn.jiguang.c.d), as cn.jiguang.e.l calls it: c writes a
 * debug line, e an info line and g a warning, each to android.util.Log under the given tag.
 */
package cn.jiguang.c;

import android.util.Log;

public class d {

	private d() {
	}

	public static void c(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void g(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}

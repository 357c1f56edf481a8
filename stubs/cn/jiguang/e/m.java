/*
 * Stand-in for the JCore task that cn.jiguang.e.l.a(Context, long) runs on its own thread
 * (cn.jiguang.e.m): after the given delay in milliseconds it looks up the other apps' JCore
 * services through l and starts each with JCore's action. A service that refuses is skipped.
 * l sits in the app's source root, so it is reached by name, which lets the stand-ins compile on
 * their own.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jiguang.api.JCoreInterface;

import java.lang.reflect.Method;
import java.util.List;

final class m implements Runnable {

	private final long mDelayMillis;
	private final Context mContext;

	m(long delayMillis, Context context) {
		mDelayMillis = delayMillis;
		mContext = context;
	}

	@Override
	public void run() {
		try {
			if (mDelayMillis > 0) {
				Thread.sleep(mDelayMillis);
			}
		} catch (InterruptedException e) {
			return;
		}
		List<?> services;
		try {
			Method lookup = Class.forName("cn.jiguang.e.l").getDeclaredMethod("access$5700", Context.class);
			lookup.setAccessible(true);
			services = (List<?>) lookup.invoke(null, mContext);
		} catch (ReflectiveOperationException e) {
			Log.w("JCore", "no service lookup: " + e);
			return;
		}
		if (services == null) {
			return;
		}
		for (Object service : services) {
			try {
				Intent intent = new Intent(JCoreInterface.a_4);
				intent.setComponent((ComponentName) service);
				mContext.startService(intent);
			} catch (RuntimeException e) {
				Log.w("JCore", "cannot start " + service + ": " + e);
			}
		}
	}
}

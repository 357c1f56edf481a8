package com.Valvifen.Siren.view;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

public abstract class OnDoubleClickListener implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * This counter is static and shared, but only successive clicks on the same view within
	 * the double-tap timeout count together.
	 */
	public static int mCount;
	private static long sLastClickTime;
	private static WeakReference<View> sLastView;

	@Override
	public void onClick(View v) {

		long now = SystemClock.uptimeMillis();
		View last = sLastView != null ? sLastView.get() : null;
		if (last != v || now - sLastClickTime > ViewConfiguration.getDoubleTapTimeout()) {
			mCount = 0;
		}
		sLastView = new WeakReference<View>(v);
		sLastClickTime = now;
		mCount++;
		if (mCount >= 2) {
			mCount = 0;
			OnDoubleClick(v);
		}

	}

	public abstract void OnDoubleClick(View v);

	/**
	 * A long press fires OnDoubleClick immediately. Returning false leaves the long press
	 * unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		OnDoubleClick(v);
		return false;
	}
}

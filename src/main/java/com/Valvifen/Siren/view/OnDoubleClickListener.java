package com.Valvifen.Siren.view;

import android.view.View;

public abstract class OnDoubleClickListener implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * This counter is static, so clicks on every view using this class count together.
	 */
	public static int mCount;

	@Override
	public void onClick(View v) {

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

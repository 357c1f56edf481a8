/*
 * A click listener that calls OnSingleClick only when more than 1000 ms have passed since its last
 * accepted click, so rapid repeat taps are dropped.
 */
package com.Valvifen.Siren.view;

import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;

			OnSingleClick(v);
		}
	}

	public abstract void OnSingleClick(View v);

}

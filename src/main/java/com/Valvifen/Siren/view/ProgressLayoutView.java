package com.Valvifen.Siren.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Busy overlay shared by the requests of one screen. Each request raises a counter when it starts
 * and lowers it in onFinish; the overlay is VISIBLE while any counter is above zero and GONE at
 * zero.
 *
 * The ProgressRef pair is the full indicator: a dimmed layer with a large spinner that swallows
 * touches. The ProgressLayoutRef pair is the smaller indicator used by pull-to-refresh and
 * load-more: a small spinner only, and touches pass through to the list below.
 */
public class ProgressLayoutView extends FrameLayout {

	private int progressRef = 0;

	private int progressLayoutRef = 0;

	private ProgressBar mLargeProgress;

	private ProgressBar mSmallProgress;

	public ProgressLayoutView(Context context) {
		super(context);
		init(context);
	}

	public ProgressLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mLargeProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		mLargeProgress.setIndeterminate(true);
		addView(mLargeProgress, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mSmallProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mSmallProgress.setIndeterminate(true);
		addView(mSmallProgress, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		update();
	}

	public void increaseProgressRef() {
		progressRef++;
		update();
	}

	/**
	 * Extra decreases are ignored, so the counter never goes below zero.
	 */
	public void decreaseProgressRef() {
		if (progressRef > 0) {
			progressRef--;
		}
		update();
	}

	public void increaseProgressLayoutRef() {
		progressLayoutRef++;
		update();
	}

	public void decreaseProgressLayoutRef() {
		if (progressLayoutRef > 0) {
			progressLayoutRef--;
		}
		update();
	}

	private void update() {
		if (progressRef > 0) {
			setBackgroundColor(Color.argb(0x66, 0, 0, 0));
			mLargeProgress.setVisibility(View.VISIBLE);
			mSmallProgress.setVisibility(View.GONE);
			setVisibility(View.VISIBLE);
		} else if (progressLayoutRef > 0) {
			setBackgroundColor(Color.TRANSPARENT);
			mLargeProgress.setVisibility(View.GONE);
			mSmallProgress.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * The full indicator blocks the screen below it; the small one lets touches through.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return progressRef > 0;
	}
}

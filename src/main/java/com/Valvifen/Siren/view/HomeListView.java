/*
 * A ListView that estimates its own scroll offset on every scroll callback and drives three
 * effects from it. It swaps between an outside and an inside title bar, fades a top view in past
 * 1.2 screen heights, and scales the title bars' alpha with the offset. The views come from
 * setTopView and setTitleBar; each effect is skipped while its view is null. Only the (Context,
 * AttributeSet) constructor registers the list as its own scroll listener.
 */
package com.Valvifen.Siren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.Valvifen.Siren.util.ArithUtil;

/**
 * listView
 */

@SuppressLint("ResourceAsColor")
public class HomeListView extends ListView implements
		AbsListView.OnScrollListener {

	private Context mContext;

	/**
	 * Alpha floor expressed in the same units as ty/5; it is divided by the title bar height in
	 * pixels.
	 */
	private int minAlphaVlaue = 60;

	/**
	 * 44dp converted to pixels; it is the divisor for every alpha value.
	 */
	private int mTitleBarHeight;

	private View mTitleBarOutSide;

	private View mTitleBarInside;

	private View mTopView;

	public HomeListView(Context context) {
		super(context);
		mContext = context;

		mTitleBarHeight = dp2px(mContext, 44);

	}

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mTitleBarHeight = dp2px(mContext, 44);

		setOnScrollListener(this);

	}

	public HomeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		mTitleBarHeight = dp2px(mContext, 44);

	}

	public void setTopView(View view) {
		mTopView = view;

	}

	/**
	 * Both title bars must be set together, since only the outside bar is null-checked before the
	 * inside one is used.
	 */
	private void setTitleBar(int ty) {
		if (mTitleBarOutSide != null) {
			// An offset of 0 shows the inside bar; a negative offset leaves the visibility
			// unchanged.
			if (ty == 0) {
				mTitleBarOutSide.setVisibility(View.GONE);
				mTitleBarInside.setVisibility(View.VISIBLE);
			} else if (ty > 0) {
				mTitleBarOutSide.setVisibility(View.VISIBLE);
				mTitleBarInside.setVisibility(View.GONE);
			}
		}

		if (mTopView != null) {
			// With a 1920px screen, the top view appears once ty exceeds 2304. The visibility
			// check makes the one-second fade start only on a change of state, not on every scroll
			// callback.
			if (ty > HomeListView.getScreenHeight(mContext) * 1.2) {

				if (mTopView.getVisibility() == View.GONE) {
					mTopView.setVisibility(View.VISIBLE);

					AnimationSet animationSet = new AnimationSet(true);

					AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,
							1.0f);
					alphaAnimation.setDuration(1000);
					animationSet.addAnimation(alphaAnimation);

					mTopView.startAnimation(animationSet);
				}

			} else {
				if (mTopView.getVisibility() == View.VISIBLE) {
					mTopView.setVisibility(View.GONE);

					AnimationSet animationSet = new AnimationSet(true);

					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
							0.0f);
					alphaAnimation.setDuration(1000);
					animationSet.addAnimation(alphaAnimation);

					mTopView.startAnimation(animationSet);
				}
			}
		}

		if (mTitleBarOutSide != null) {
			// With a density of 3 the bar height is 132px, so the floor alpha is 60/132 ≈ 0.45 and
			// holds until ty reaches 300. At ty = 500, alpha = 100/132 ≈ 0.76, and it reaches 1.0
			// at ty = 660.
			int alpha = ty / 5;
			if (alpha > minAlphaVlaue) {
				float am = (float) ArithUtil.mul(
						ArithUtil.div(1.0, mTitleBarHeight), alpha);

				mTitleBarOutSide.setAlpha(am);
				mTitleBarInside.setAlpha(am);
			} else {

				float am = (float) ArithUtil.mul(
						ArithUtil.div(1.0, mTitleBarHeight), minAlphaVlaue);

				mTitleBarOutSide.setAlpha(am);
				mTitleBarInside.setAlpha(am);
			}

		}

	}

	/**
	 * Both views are dereferenced at once, so they must be non-null. They start at the floor
	 * alpha, with the inside bar showing.
	 */
	public void setTitleBar(View titleBarOutside, View titleBarInside) {

		mTitleBarOutSide = titleBarOutside;

		mTitleBarInside = titleBarInside;

		float am = (float) ArithUtil.mul(ArithUtil.div(1.0, mTitleBarHeight),
				minAlphaVlaue);

		mTitleBarOutSide.setAlpha(am);
		mTitleBarInside.setAlpha(am);

		mTitleBarOutSide.setVisibility(View.GONE);
		mTitleBarInside.setVisibility(View.VISIBLE);

	}

	public static int dp2px(Context context, float dpValue) {
		float scaldedDensity = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 44dp at density 2.75 gives
		// 121.5, which becomes 121.
		return (int) (dpValue * scaldedDensity + 0.5f);
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		return outMetrics.heightPixels;
	}

	/**
	 * Scroll state changes are ignored; only onScroll drives the effects.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		int ty = this.getSY();

		setTitleBar(ty);

	}

	/**
	 * Assumes every row is as tall as the first visible child. For example, position 3 with 200px
	 * rows and a top of -50 gives 50 + 600 = 650. Returns 0 when there are no children.
	 */
	public int getSY() {
		int sy = 0;

		View c = this.getChildAt(0);
		if (null == c) {
			return 0;
		}

		int firstVisiblePosition = this.getFirstVisiblePosition();
		sy = -c.getTop() + firstVisiblePosition * c.getHeight();

		return sy;
	}
}

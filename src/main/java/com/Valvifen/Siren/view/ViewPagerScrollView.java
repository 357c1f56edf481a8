package com.Valvifen.Siren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.widget.ScrollView;

/**
 * A ScrollView for the goods detail page, which holds an image ViewPager. A drag is taken for
 * scrolling only when it is more vertical than horizontal, so sideways swipes reach the pager.
 * The "back to top" view set by setTopView shows once the page has scrolled past 1.2 screen
 * heights and hides again above that, fading each time it changes.
 */
public class ViewPagerScrollView extends ScrollView {

	private View mTopView;

	private float mDownX;

	private float mDownY;

	private int mTouchSlop;

	public ViewPagerScrollView(Context context) {
		super(context);
		init(context);
	}

	public ViewPagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewPagerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setTopView(View view) {
		mTopView = view;
		if (mTopView != null) {
			mTopView.setVisibility(getScrollY() > getTopViewThreshold() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mTopView == null) {
			return;
		}
		if (t > getTopViewThreshold()) {
			if (mTopView.getVisibility() != View.VISIBLE) {
				mTopView.setVisibility(View.VISIBLE);
				fade(0.0f, 1.0f);
			}
		} else if (mTopView.getVisibility() == View.VISIBLE) {
			mTopView.setVisibility(View.GONE);
			fade(1.0f, 0.0f);
		}
	}

	private void fade(float from, float to) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
		alphaAnimation.setDuration(1000);
		mTopView.startAnimation(alphaAnimation);
	}

	private int getTopViewThreshold() {
		return (int) (getResources().getDisplayMetrics().heightPixels * 1.2);
	}
}

/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a
 * FrameLayout that, once attached to an activity, holds the activity's content above and a menu
 * view behind it at the LEFT or RIGHT edge. Showing the menu slides the content aside by the
 * behind width and reveals the menu; showing the content slides it back and hides the menu. Moves
 * are immediate (no animation, so the fade degree has nothing to act on). A tap on the slid-aside
 * content closes the menu; with TOUCHMODE_MARGIN a swipe from the menu's edge opens it, with
 * TOUCHMODE_NONE only toggle/showMenu do. The shadow drawable is drawn along the content's edge
 * while the menu shows.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private final int mMarginWidth;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindWidth;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private boolean mMenuShowing;

	private boolean mTracking;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehindWidth = getResources().getDisplayMetrics().widthPixels;
		addView(mBehind, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = Math.round(48 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/** LEFT or RIGHT: the edge the menu lies at. */
	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT or RIGHT");
		}
		mMode = mode;
		updateBehindLayout();
		applyState();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	/** How much of the screen the content keeps in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		int offset = getResources().getDimensionPixelSize(resId);
		setBehindWidth(Math.max(0, getResources().getDisplayMetrics().widthPixels - offset));
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		updateBehindLayout();
		applyState();
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0 and 1");
		}
		mFadeDegree = degree;
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		if (menu.getParent() != null) {
			((ViewGroup) menu.getParent()).removeView(menu);
		}
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts this menu between the activity's content frame and its content view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		if (content != null) {
			contentParent.removeView(content);
			mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mMenuShowing = true;
		applyState();
	}

	public void showContent() {
		mMenuShowing = false;
		applyState();
	}

	private void updateBehindLayout() {
		mBehind.setLayoutParams(new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT,
				mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT));
	}

	private void applyState() {
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		float shift = mMenuShowing ? mBehindWidth : 0;
		mAbove.setTranslationX(mMode == LEFT ? shift : -shift);
		invalidate();
	}

	private boolean touchOnContent(float x) {
		float left = mAbove.getLeft() + mAbove.getTranslationX();
		return x >= left && x < left + mAbove.getWidth();
	}

	private boolean touchAtOpeningEdge(float x) {
		return mMode == LEFT ? x <= mMarginWidth : x >= getWidth() - mMarginWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDragging = false;
			mTracking = mMenuShowing ? touchOnContent(mDownX)
					: mTouchModeAbove == TOUCHMODE_MARGIN && touchAtOpeningEdge(mDownX);
			// An open menu takes every tap on the content, to close.
			return mMenuShowing && mTracking;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mMenuShowing) {
				float dx = event.getX() - mDownX;
				float opening = mMode == LEFT ? dx : -dx;
				if (opening > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
					mDragging = true;
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTracking) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			mTracking = false;
			if (mMenuShowing) {
				showContent();
			} else if (mDragging) {
				float dx = event.getX() - mDownX;
				float opening = mMode == LEFT ? dx : -dx;
				if (opening > mBehindWidth / 3f) {
					showMenu();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int edge = Math.round(mAbove.getLeft() + mAbove.getTranslationX());
			int left = mMode == LEFT ? edge - mShadowWidth : edge + mAbove.getWidth();
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}

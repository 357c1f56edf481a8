package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * An XListView2 that hides a title bar above it and an optional bar below it while the user drags
 * the list up, and brings them back on a drag down, like GridViewHideHeaderFooter. The bars slide
 * 50dp over 500 ms. When the list sits in a RelativeLayout it takes the whole parent while the
 * bars are hidden and gets its own layout params back when they return.
 */
public class AutoHideXListView extends XListView2 {

	private View mAutoHideHeaderView;
	private View mAutoHideFooterView;
	private Animation mHeaderShowAnimation;
	private Animation mHeaderHideAnimation;
	private Animation mFooterShowAnimation;
	private Animation mFooterHideAnimation;
	private ViewGroup.LayoutParams mShownParams;
	/** Last touch Y of the current gesture; -1 between gestures. */
	private int mTouchY = -1;

	public AutoHideXListView(Context context) {
		super(context);
	}

	public AutoHideXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoHideXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * header must not be null; footer may be.
	 */
	public void setHeaderAndFooter(View autoHideHeaderView, View autoHideFooterView) {
		mAutoHideHeaderView = autoHideHeaderView;
		mAutoHideFooterView = autoHideFooterView;
		int distance = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderShowAnimation = slide(-distance, 0);
		mHeaderHideAnimation = slide(0, -distance);
		mFooterShowAnimation = slide(distance, 0);
		mFooterHideAnimation = slide(0, distance);
		mShownParams = getLayoutParams();
	}

	private static Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
		animation.setDuration(500);
		return animation;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAutoHideHeaderView != null) {
			int y = (int) ev.getY();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouchY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchY != -1) {
					if (y > mTouchY + 3) {
						showBars();
					} else if (y + 3 < mTouchY) {
						hideBars();
					}
				}
				mTouchY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouchY = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showBars() {
		if (mAutoHideHeaderView.getVisibility() != View.INVISIBLE) {
			return;
		}
		mAutoHideHeaderView.clearAnimation();
		mAutoHideHeaderView.setVisibility(View.VISIBLE);
		mAutoHideHeaderView.startAnimation(mHeaderShowAnimation);
		if (mAutoHideFooterView != null) {
			mAutoHideFooterView.clearAnimation();
			mAutoHideFooterView.setVisibility(View.VISIBLE);
			mAutoHideFooterView.startAnimation(mFooterShowAnimation);
		}
		if (mShownParams instanceof RelativeLayout.LayoutParams) {
			setLayoutParams(mShownParams);
		}
	}

	private void hideBars() {
		if (mAutoHideHeaderView.getVisibility() != View.VISIBLE) {
			return;
		}
		mAutoHideHeaderView.clearAnimation();
		mAutoHideHeaderView.setVisibility(View.INVISIBLE);
		mAutoHideHeaderView.startAnimation(mHeaderHideAnimation);
		if (mAutoHideFooterView != null) {
			mAutoHideFooterView.clearAnimation();
			mAutoHideFooterView.setVisibility(View.INVISIBLE);
			mAutoHideFooterView.startAnimation(mFooterHideAnimation);
		}
		if (mShownParams instanceof RelativeLayout.LayoutParams) {
			setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Same calls as XListView2.IXListViewListener, under this class's name.
	 */
	public interface IXListViewListener extends XListView2.IXListViewListener {
	}
}

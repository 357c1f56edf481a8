/*
 * A ScrollView that reacts to each scroll change with two effects. It fades a top view in or out
 * around 1.2 screen heights, and it ramps the background alpha of a header view from the scroll
 * offset up to full opacity at 110dp. The views are supplied through setters, and each effect is
 * skipped while its view is null.
 */
package com.Valvifen.Siren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ScrollView;

import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommUtils;

public class MyTopScrollView extends ScrollView {

	private Context mContext;

	private int minAlphaVlaue = 60;

	private View mTopView;

	private View mAlphaView;

	public MyTopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mTopView != null) {
			// The visibility check means the one-second fade runs only when the state flips, not
			// on every scroll event.
			if (t > CommUtils.getScreenHeight(mContext) * 1.2) {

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

		if (mAlphaView != null) {
			int mTitleBarHeight = CommUtils.dp2px(mContext, 110);

			// At a density of 3 the ramp height is 330px. Offsets below 60 use the floor
			// 255/330×60 ≈ 46; t = 165 gives 127, and anything above 330 is fully opaque. The
			// floor equals the ramp value at t = 60, so there is no jump.
			if (t > minAlphaVlaue-1) {
				if ( t <= mTitleBarHeight) {
					int alpha = (int) ArithUtil.mul(ArithUtil.div(255.0, mTitleBarHeight), t);
					mAlphaView.getBackground().setAlpha(alpha);
				} else {
					mAlphaView.getBackground().setAlpha(255);
				}

				mAlphaView.setVisibility(View.VISIBLE);
			} else {

				int am = (int) ArithUtil.mul( ArithUtil.div(255.0, CommUtils.dp2px(mContext, 110)), minAlphaVlaue);

				mAlphaView.getBackground().setAlpha(am);
				mAlphaView.setVisibility(View.VISIBLE);
			}

		}
	}

	public void setTopView(View view) {
		mTopView = view;

	}

	/**
	 * The view and its background must be non-null; the floor alpha is applied at once so the
	 * header looks right before the first scroll.
	 */
	public void setAlphaView(View view) {
		mAlphaView = view;

		int alphaValue =0;

		alphaValue = (int) ArithUtil.mul( ArithUtil.div(255.0, CommUtils.dp2px(mContext, 110)), minAlphaVlaue);

		mAlphaView.getBackground().setAlpha(alphaValue);

		mAlphaView.setVisibility(View.VISIBLE);
	}

}

/*
 * A GridView that, once setHeaderAndFooter is called, watches its own touches and slides a header
 * up out of view (and an optional footer down) when the finger moves up, then slides them back
 * when it moves down. Each call builds four 500 ms, 50 dp translate animations that one touch
 * listener shares. The field scrollY carries the last touch Y between events. The listener also
 * swaps the grid's layout params between the original ones and full-size RelativeLayout params.
 */
package me.maxwin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;

public class GridViewHideHeaderFooter extends GridView {
	/**
	 * Last touch Y in pixels; -1 means there is no baseline yet, so the next MOVE only records
	 * one.
	 */
	private int scrollY = 0;

	public GridViewHideHeaderFooter(Context context) {
		super(context);
	}

	public GridViewHideHeaderFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewHideHeaderFooter(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The header must be non-null; the footer may be null. The grid's layout params are captured
	 * here, so they must already be set. This replaces any touch listener set earlier.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void setHeaderAndFooter(final View autoHideHeaderView,
			final View autoHideFooterView) {
		// Show slides from 50 dp above the resting place to 0, and hide runs the reverse; the
		// footer pair mirrors this below.
		final Animation topicBarShowAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, -CommUtils.dp2px(getContext(), 50),
				Animation.ABSOLUTE, 0);
		topicBarShowAnimation.setDuration(500);
		final Animation topicBarHideAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -CommUtils.dp2px(
						getContext(), 50));
		topicBarHideAnimation.setDuration(500);
		final Animation footBarShowAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, CommUtils.dp2px(getContext(), 50),
				Animation.ABSOLUTE, 0);
		footBarShowAnimation.setDuration(500);
		final Animation footBarHideAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				CommUtils.dp2px(getContext(), 50));
		footBarHideAnimation.setDuration(500);
		topicBarShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The gray background is applied only after the slide-in finishes; the hide
				// listeners set it transparent once sliding out ends.
				autoHideHeaderView.setBackgroundColor(getResources().getColor(
						R.color.background_gray));
			}
		});
		topicBarHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				autoHideHeaderView.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		footBarShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				autoHideFooterView.setBackgroundColor(getResources().getColor(
						R.color.background_gray));
			}
		});
		footBarHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				autoHideFooterView.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		// params is restored whenever the bars show, while rlParams (match parent both ways) is
		// applied whenever they hide.
		final ViewGroup.LayoutParams params = getLayoutParams();
		final RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Scrolling down shows header/footer, scrolling up hides them
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrollY = y;
					break;
				case MotionEvent.ACTION_UP:
					scrollY = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					// Each event is compared to the previous one with a 3 px dead zone. With
					// scrollY 100: y 104 shows, y 96 hides, and y 98 does nothing but moves the
					// baseline to 98. So a slow drag of 3 px or less per event never toggles.
					if (scrollY == -1) {
						scrollY = y;
					} else if (y > scrollY + 3) {
						// Checking the header's visibility stops repeated downward moves from
						// restarting the animation; the footer simply follows the header's state.
						if (autoHideHeaderView.getVisibility() == View.INVISIBLE) {
							autoHideHeaderView.clearAnimation();
							autoHideHeaderView.setVisibility(View.VISIBLE);
							autoHideHeaderView
									.startAnimation(topicBarShowAnimation);
							if (autoHideFooterView != null) {
								autoHideFooterView.clearAnimation();
								autoHideFooterView.setVisibility(View.VISIBLE);
								autoHideFooterView
										.startAnimation(footBarShowAnimation);
							}
						}
						setLayoutParams(params);
					} else if (y + 3 < scrollY
							&& autoHideHeaderView.getVisibility() == View.VISIBLE) {
						// clearAnimation drops any unfinished slide before the opposite one
						// starts.
						autoHideHeaderView.clearAnimation();
						autoHideHeaderView.setVisibility(View.INVISIBLE);
						autoHideHeaderView
								.startAnimation(topicBarHideAnimation);
						if (autoHideFooterView != null) {
							autoHideFooterView.clearAnimation();
							autoHideFooterView.setVisibility(View.INVISIBLE);
							autoHideFooterView
									.startAnimation(footBarHideAnimation);
						}
						setLayoutParams(rlParams);
					}
					scrollY = y;
					break;
				}
				// Returning false leaves the event to GridView, so scrolling and item clicks still
				// work.
				return false;
			}
		});
	}
}

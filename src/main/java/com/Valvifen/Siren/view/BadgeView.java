/*
 * Wraps a target view and this styled TextView in a new FrameLayout once, at construction, then
 * keeps the badge's FrameLayout params in step with a corner choice and margins. The constructor
 * styles the text and calls applyTo to rewire the view tree. setBadgePosition and setBadgeMargin
 * each rebuild the params through applyLayoutParams, while show and hide only toggle visibility.
 * With a null target the badge is never attached, and the setters change the fields only.
 */
package com.Valvifen.Siren.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge drawn over a target view. The target is wrapped in a FrameLayout that takes
 * its place (same index and layout params) in the target's parent, and the badge is added to that
 * FrameLayout above the target. The badge starts hidden until show() is called.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private View target;

	private int badgePosition = POSITION_TOP_RIGHT;

	private int badgeMarginH;

	private int badgeMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;

		// The default distance from the corner is 5dp, truncated to pixels: at density 1.5 that is
		// 7.5, so 7px.
		int margin = dipToPixels(5);
		badgeMarginH = margin;
		badgeMarginV = margin;

		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		int paddingH = dipToPixels(5);
		int paddingV = dipToPixels(1);
		setPadding(paddingH, paddingV, paddingH, paddingV);

		if (target != null) {
			applyTo(target);
		} else {
			setVisibility(View.GONE);
		}
	}

	private void applyTo(View target) {
		// Params and parent are read before the target is removed, so the container can take over
		// its slot and size.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewParent parent = target.getParent();
		FrameLayout container = new FrameLayout(getContext());

		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			// The index is taken before removeView shifts it. A target with no ViewGroup parent
			// leaves the container unattached.
			int index = group.indexOfChild(target);
			// The target must lose its parent first, since adding a view that still has one throws
			// IllegalStateException.
			group.removeView(target);
			if (lp != null) {
				group.addView(container, index, lp);
			} else {
				group.addView(container, index);
			}
		}

		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Hidden before it is attached, and added after the target so that FrameLayout draws it on
		// top.
		setVisibility(View.GONE);
		container.addView(this);
		applyLayoutParams();
	}

	/**
	 * POSITION_TOP_LEFT, POSITION_TOP_RIGHT, POSITION_BOTTOM_LEFT, POSITION_BOTTOM_RIGHT or
	 * POSITION_CENTER.
	 */
	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
		applyLayoutParams();
	}

	/**
	 * Horizontal and vertical distance, in pixels, from the corner the badge sits in.
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
		applyLayoutParams();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Only the two margins touching the chosen corner are set, and CENTER uses none. An unknown
	 * position falls through to top right.
	 */
	private void applyLayoutParams() {
		if (target == null) {
			return;
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}

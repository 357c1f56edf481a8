/*
 * Places children in wrapped rows by running the same walk twice. onMeasure finds the total size,
 * and onLayout repeats the walk with the final width to position each child. Both passes skip GONE
 * children and cast params to MarginLayoutParams, which the layout-params overrides guarantee. The
 * two loops must stay identical, or children land on rows other than those the height was computed
 * for.
 */
package com.Valvifen.Siren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child would pass the
 * right edge, like words in a line of text. Used for the colour and size buttons. Children are
 * separated by a fixed 8dp gap both ways, plus any margins of their own.
 */
public class PredicateLayout extends ViewGroup {

	private int mHorizontalSpacing;

	private int mVerticalSpacing;

	public PredicateLayout(Context context) {
		super(context);
		init(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 8dp rounded to the nearest pixel: at density 1.33, 10.64 + 0.5 truncates to 11.
		mHorizontalSpacing = (int) (8 * density + 0.5f);
		mVerticalSpacing = (int) (8 * density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit nothing wraps, and all children form one row.
		int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingRight();

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedWidth = 0;
		boolean rowEmpty = true;

		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Each child gets the whole width spec, so a single child can be as wide as the
			// layout.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// The first child of a row never wraps, even when too wide, so no empty rows form. For
			// example, with left padding 0, maxRight 300, spacing 16 and widths of 120, the second
			// child ends at 256 and fits. The third would end at 392, so it starts a new row.
			if (!rowEmpty && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mVerticalSpacing;
				rowHeight = 0;
			}
			x += childWidth;
			// Recorded before the spacing is added, so the trailing gap is not counted.
			usedWidth = Math.max(usedWidth, x);
			x += mHorizontalSpacing;
			rowHeight = Math.max(rowHeight, childHeight);
			rowEmpty = false;
		}

		int contentHeight = y + rowHeight + getPaddingBottom();
		// EXACTLY takes the given width, AT_MOST the content width capped at the limit, and
		// UNSPECIFIED the content width.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.min(usedWidth + getPaddingRight(),
						widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
		setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The measured width covers the widest row plus padding, so while the parent keeps it,
		// rows break as in onMeasure.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		boolean rowEmpty = true;

		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			if (!rowEmpty && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mVerticalSpacing;
				rowHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			// Margins offset the child but are not part of its laid-out size.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth + mHorizontalSpacing;
			rowHeight = Math.max(rowHeight, childHeight);
			rowEmpty = false;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}
}

/*
 * Mirrors a ListAdapter into one horizontal LinearLayout inside the scroll view, building a view
 * for every position, not just the visible ones. setAdapter moves the observer to the new adapter
 * and clears the row. fillViews then runs on each change or invalidation, handing the child
 * already at each index back as convertView.
 */
package com.Valvifen.Siren.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of adapter views that scrolls sideways. Every item of the adapter is built and placed in
 * one horizontal LinearLayout; a data change rebuilds the row, passing each position's previous
 * view back to the adapter as convertView.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mContainer;

	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		// Lets the row stretch to the viewport width when its items are narrower.
		setFillViewport(true);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// Cleared so that views from the old adapter are never passed to the new one as
		// convertView.
		mContainer.removeAllViews();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillViews();
	}

	private void fillViews() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < mContainer.getChildCount() ? mContainer.getChildAt(i) : null;
			View child = mAdapter.getView(i, old, mContainer);
			// A view returned unchanged keeps its slot and params; any other view replaces the old
			// one at index i.
			if (child != old) {
				if (old != null) {
					mContainer.removeViewAt(i);
				}
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				// No params gives wrap-content width and full height. Margin params keep their
				// margins, and other params keep only width and height.
				LinearLayout.LayoutParams llp = lp == null
						? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
						: lp instanceof ViewGroup.MarginLayoutParams
								? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp)
								: new LinearLayout.LayoutParams(lp);
				if (child.getParent() instanceof ViewGroup) {
					((ViewGroup) child.getParent()).removeView(child);
				}
				mContainer.addView(child, i, llp);
			}
		}
		// Drops trailing views when the count shrinks: going from 5 children to 3 items removes
		// index 4, then index 3.
		while (mContainer.getChildCount() > count) {
			mContainer.removeViewAt(mContainer.getChildCount() - 1);
		}
	}
}

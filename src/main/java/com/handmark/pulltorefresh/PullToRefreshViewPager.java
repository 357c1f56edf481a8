package com.handmark.pulltorefresh;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A ViewPager that refreshes when pulled right while it shows its first page.
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The pager is built without the layout's attributes, so it does not share this view's id.
	 */
	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPager(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ViewPager refreshableView = getRefreshableView();
		PagerAdapter adapter = refreshableView.getAdapter();
		return adapter == null || refreshableView.getCurrentItem() == 0;
	}

	@Override
	protected int getPullToRefreshScrollDirection() {
		return LinearLayout.HORIZONTAL;
	}
}

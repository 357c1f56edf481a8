/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator): a View that
 * draws one circle per page of the ViewPager set on it, in a centred row, the current page filled
 * with the fill colour and the others with the page colour, each outlined with the stroke colour.
 * It listens to the pager's page changes to move the highlight, and a tap left or right of the
 * current circle turns the pager one page that way.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	/**
	 * The attrs reach only View, so radius and colours set in XML are ignored and the defaults
	 * below apply, unlike the library's indicator, which reads them from its styled attributes.
	 */
	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPagePaint.setStyle(Paint.Style.FILL);
		mPagePaint.setColor(Color.TRANSPARENT);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(Color.WHITE);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setColor(Color.GRAY);
		mStrokePaint.setStrokeWidth(density);
	}

	public void setPageColor(int color) {
		mPagePaint.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		mFillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mStrokePaint.setColor(color);
		invalidate();
	}

	/** Follows this pager from now on; the pager must already have its adapter. */
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager == viewPager) {
			return;
		}
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int pageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private float spacing() {
		return mRadius * 3;
	}

	private float firstCentreX(int count) {
		float rowWidth = (count - 1) * spacing();
		float left = getPaddingLeft();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		return left + (width - rowWidth) / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		float stroke = mStrokePaint.getStrokeWidth();
		int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
				+ count * 2 * mRadius + Math.max(0, count - 1) * (spacing() - 2 * mRadius) + stroke);
		int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float x = firstCentreX(count);
		for (int i = 0; i < count; i++, x += spacing()) {
			canvas.drawCircle(x, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
			if (mStrokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(x, cy, mRadius, mStrokePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = pageCount();
		if (count == 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float current = firstCentreX(count) + mCurrentPage * spacing();
			if (event.getX() < current - mRadius && mCurrentPage > 0) {
				mViewPager.setCurrentItem(mCurrentPage - 1);
			} else if (event.getX() > current + mRadius && mCurrentPage < count - 1) {
				mViewPager.setCurrentItem(mCurrentPage + 1);
			}
		}
		return true;
	}

	/**
	 * Empty in this stub, so the filled circle jumps only when a page is selected; the library's
	 * indicator follows the scroll offset here, so the highlight slides between circles unless
	 * snapping is on.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

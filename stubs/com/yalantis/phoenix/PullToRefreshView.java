/*
 * Stand-in for Yalantis' Phoenix pull-to-refresh layout (com.yalantis.phoenix.PullToRefreshView):
 * a ViewGroup holding one content view. When the content is scrolled to its top, pulling down
 * moves it down (at half the finger's distance, up to the drag distance) over a plain refresh
 * ring; letting go past the drag distance keeps it there, refreshing, and calls the
 * OnRefreshListener; letting go earlier moves it back. setRefreshing(false) ends a refresh and
 * moves the content back; setRefreshing(true) shows the refreshing state without calling the
 * listener. Moves are immediate.
 */
package com.yalantis.phoenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PullToRefreshView extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float DRAG_RATE = 0.5f;

	private final RefreshRing mRing;
	private final int mTotalDragDistance;
	private final int mTouchSlop;
	private View mTarget;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private int mCurrentOffset;
	private float mInitialY;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTotalDragDistance = Math.round(120 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRing = new RefreshRing(context);
		addView(mRing);
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		if (mRefreshing != refreshing) {
			setRefreshing(refreshing, false);
		}
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	private void setRefreshing(boolean refreshing, boolean notify) {
		mRefreshing = refreshing;
		setOffset(refreshing ? mTotalDragDistance : 0);
		if (refreshing && notify && mListener != null) {
			mListener.onRefresh();
		}
	}

	private void ensureTarget() {
		if (mTarget != null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mRing) {
				if (mTarget != null) {
					throw new IllegalStateException("PullToRefreshView can hold only one child");
				}
				mTarget = child;
			}
		}
	}

	private void setOffset(int offset) {
		mCurrentOffset = offset;
		mRing.invalidate();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ensureTarget();
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		if (mTarget != null) {
			mTarget.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
		}
		mRing.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mTotalDragDistance, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ensureTarget();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		mRing.layout(left, top, left + width, top + mTotalDragDistance);
		if (mTarget != null) {
			mTarget.layout(left, top + mCurrentOffset, left + width, top + mCurrentOffset + height);
		}
	}

	private boolean canChildScrollUp() {
		return mTarget != null && mTarget.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		ensureTarget();
		if (!isEnabled() || mRefreshing || canChildScrollUp()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && event.getY() - mInitialY > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		default:
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mRefreshing || (!mBeingDragged && canChildScrollUp())) {
			return super.onTouchEvent(event);
		}
		// The offset tracks half the finger's travel linearly and stops at the drag distance,
		// whereas Phoenix eases the pull with a tension curve.
		float pulled = (event.getY() - mInitialY) * DRAG_RATE;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the content did not take the touch itself.
			mInitialY = event.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && event.getY() - mInitialY > mTouchSlop) {
				mBeingDragged = true;
			}
			if (mBeingDragged) {
				setOffset((int) Math.max(0, Math.min(mTotalDragDistance, pulled)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged && pulled >= mTotalDragDistance) {
				mBeingDragged = false;
				setRefreshing(true, true);
			} else {
				mBeingDragged = false;
				setOffset(0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			setOffset(0);
			return true;
		// Extra fingers are ignored here and getY always reads the first pointer, whereas Phoenix
		// switches tracking to a newly pressed pointer.
		default:
			return true;
		}
	}

	/** The ring above the content: an arc growing with the pull, whole while refreshing. */
	private class RefreshRing extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mOval = new RectF();

		RefreshRing(Context context) {
			super(context);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
			mPaint.setColor(Color.GRAY);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mCurrentOffset <= 0) {
				return;
			}
			float radius = 12 * getResources().getDisplayMetrics().density;
			float cx = getWidth() / 2f;
			float cy = mCurrentOffset / 2f;
			mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			float sweep = mRefreshing ? 360f : 360f * mCurrentOffset / mTotalDragDistance;
			canvas.drawArc(mOval, -90f, sweep, false, mPaint);
		}
	}
}

package me.maxwin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.Valvifen.Siren.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * A vertically scrolling waterfall list. Header views run across the full width at the top, then
 * the adapter's items are laid out in N columns of equal width, each item going to the column
 * that is currently shortest (the leftmost one on a tie), then footer views run across the full
 * width below the longest column. The column count comes from the plaColumnNumber attribute and
 * is 1 when the layout does not set it.
 *
 * Every adapter item gets its own child view (there is no recycling across positions); when the
 * data changes, each position's previous view is handed back to the adapter as convertView if its
 * view type is unchanged. Dragging scrolls the list and a fling keeps it going; a tap on an item
 * that its own views do not consume is reported to the OnItemClickListener.
 *
 * Subclasses can take drags past the top or bottom edge through onPull and onPullReleased.
 */
public class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	private final ArrayList<View> mHeaderViews = new ArrayList<View>();

	private final ArrayList<View> mFooterViews = new ArrayList<View>();

	private ArrayList<View> mItemViews = new ArrayList<View>();

	private ArrayList<Integer> mItemViewTypes = new ArrayList<Integer>();

	private final IdentityHashMap<View, Integer> mItemPositions = new IdentityHashMap<View, Integer>();

	private boolean mDataChanged = true;

	private int mColumnNumber = 1;

	private int mContentHeight;

	private OverScroller mScroller;

	private VelocityTracker mVelocityTracker;

	private int mTouchSlop;

	private int mMinimumVelocity;

	private int mMaximumVelocity;

	private float mDownX;

	private float mDownY;

	private float mLastY;

	private boolean mIsBeingDragged;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public PLA_AbsListView(Context context) {
		super(context);
		init(context, null);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
			mColumnNumber = Math.max(1, a.getInt(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 1));
			a.recycle();
		}
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
		setVerticalScrollBarEnabled(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		for (View child : mItemViews) {
			removeViewInLayout(child);
		}
		mItemViews = new ArrayList<View>();
		mItemViewTypes = new ArrayList<Integer>();
		mItemPositions.clear();
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	/**
	 * Adds a full-width view above the items, below the headers added before it. A view that
	 * still sits in another layout is taken out of it first.
	 */
	public void addHeaderView(View v) {
		attachFixedView(v);
		mHeaderViews.add(v);
		requestLayout();
	}

	/**
	 * Adds a full-width view below the items, after the footers added before it.
	 */
	public void addFooterView(View v) {
		attachFixedView(v);
		mFooterViews.add(v);
		requestLayout();
	}

	private void attachFixedView(View v) {
		ViewParent parent = v.getParent();
		if (parent == this) {
			return;
		}
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		} else if (!checkLayoutParams(lp)) {
			lp = generateLayoutParams(lp);
		}
		addViewInLayout(v, -1, lp, true);
	}

	/**
	 * Gets one view per adapter position, reusing the position's previous view as convertView
	 * when its view type has not changed, and drops the views no longer used.
	 */
	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		ArrayList<View> views = new ArrayList<View>(count);
		ArrayList<Integer> types = new ArrayList<Integer>(count);
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View convertView = null;
			if (i < mItemViews.size() && mItemViewTypes.get(i) == type) {
				convertView = mItemViews.get(i);
			}
			View child = mAdapter.getView(i, convertView, this);
			views.add(child);
			types.add(type);
		}

		IdentityHashMap<View, Boolean> kept = new IdentityHashMap<View, Boolean>();
		for (View child : views) {
			kept.put(child, Boolean.TRUE);
		}
		for (View old : mItemViews) {
			if (!kept.containsKey(old)) {
				removeViewInLayout(old);
			}
		}

		mItemPositions.clear();
		for (int i = 0; i < count; i++) {
			View child = views.get(i);
			mItemPositions.put(child, i);
			if (child.getParent() != this) {
				attachFixedView(child);
			}
		}
		mItemViews = views;
		mItemViewTypes = types;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A header shared by several lists (one shown at a time) moves into the one being shown.
		for (View header : mHeaderViews) {
			if (header.getParent() != this) {
				attachFixedView(header);
			}
		}
		if (mDataChanged) {
			mDataChanged = false;
			populate();
		}
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int innerWidth = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
		int columnWidth = innerWidth / mColumnNumber;

		int top = 0;
		for (View header : mHeaderViews) {
			top += measureFixedView(header, innerWidth);
		}
		int[] columns = new int[mColumnNumber];
		for (int c = 0; c < mColumnNumber; c++) {
			columns[c] = top;
		}
		for (View child : mItemViews) {
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureItem(child, columnWidth);
			int c = shortestColumn(columns);
			columns[c] += child.getMeasuredHeight();
		}
		int bottom = longestColumn(columns);
		for (View footer : mFooterViews) {
			bottom += measureFixedView(footer, innerWidth);
		}
		mContentHeight = getPaddingTop() + bottom + getPaddingBottom();

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(mContentHeight, heightSize);
		} else {
			height = mContentHeight;
		}
		setMeasuredDimension(widthSize, height);
	}

	private int measureFixedView(View v, int width) {
		if (v.getVisibility() == View.GONE) {
			return 0;
		}
		measureItem(v, width);
		return v.getMeasuredHeight();
	}

	private void measureItem(View child, int width) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int heightSpec;
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp != null && lp.height == 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	private static int shortestColumn(int[] columns) {
		int index = 0;
		for (int c = 1; c < columns.length; c++) {
			if (columns[c] < columns[index]) {
				index = c;
			}
		}
		return index;
	}

	private static int longestColumn(int[] columns) {
		int max = 0;
		for (int value : columns) {
			max = Math.max(max, value);
		}
		return max;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int innerWidth = Math.max(0, r - l - getPaddingLeft() - getPaddingRight());
		int columnWidth = innerWidth / mColumnNumber;

		int top = getPaddingTop();
		for (View header : mHeaderViews) {
			top = layoutFixedView(header, left, top);
		}
		int[] columns = new int[mColumnNumber];
		for (int c = 0; c < mColumnNumber; c++) {
			columns[c] = top;
		}
		for (View child : mItemViews) {
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int c = shortestColumn(columns);
			int childLeft = left + c * columnWidth;
			child.layout(childLeft, columns[c], childLeft + child.getMeasuredWidth(),
					columns[c] + child.getMeasuredHeight());
			columns[c] += child.getMeasuredHeight();
		}
		int bottom = longestColumn(columns);
		for (View footer : mFooterViews) {
			bottom = layoutFixedView(footer, left, bottom);
		}
		mContentHeight = bottom + getPaddingBottom();

		int max = getMaxScrollY();
		if (getScrollY() > max) {
			scrollTo(0, max);
		}
	}

	private int layoutFixedView(View v, int left, int top) {
		if (v.getVisibility() == View.GONE) {
			return top;
		}
		v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
		return top + v.getMeasuredHeight();
	}

	private int getMaxScrollY() {
		return Math.max(0, mContentHeight - getHeight());
	}

	/** True when the list shows its first pixel. */
	protected boolean isAtTop() {
		return getScrollY() <= 0;
	}

	/** True when the list shows its last pixel (always so for a list shorter than itself). */
	protected boolean isAtBottom() {
		return getScrollY() >= getMaxScrollY();
	}

	/**
	 * Called for each step of a drag, before the list scrolls by deltaY (positive when the finger
	 * moves up). Return true to take the step instead of scrolling.
	 */
	protected boolean onPull(int deltaY) {
		return false;
	}

	/**
	 * Called when a drag ends. Return true to stop the list from flinging.
	 */
	protected boolean onPullReleased() {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastY = mDownY;
			mIsBeingDragged = !mScroller.isFinished();
			if (mIsBeingDragged) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && startsDrag(ev)) {
				mIsBeingDragged = true;
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	private boolean startsDrag(MotionEvent ev) {
		float dy = Math.abs(ev.getY() - mDownY);
		float dx = Math.abs(ev.getX() - mDownX);
		if (dy > mTouchSlop && dy > dx) {
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				mIsBeingDragged = true;
			}
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastY = mDownY;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && startsDrag(ev)) {
				mIsBeingDragged = true;
				mLastY = ev.getY();
			}
			if (mIsBeingDragged) {
				int deltaY = (int) (mLastY - ev.getY());
				mLastY -= deltaY;
				if (!onPull(deltaY)) {
					scrollTo(0, getScrollY() + deltaY);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				if (!onPullReleased()) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int velocityY = (int) mVelocityTracker.getYVelocity();
					if (Math.abs(velocityY) > mMinimumVelocity) {
						mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, getMaxScrollY());
						postInvalidateOnAnimation();
					}
				}
			} else {
				performClickAt(ev.getX(), ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				onPullReleased();
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void performClickAt(float x, float y) {
		int contentX = (int) x + getScrollX();
		int contentY = (int) y + getScrollY();
		Rect frame = new Rect();
		for (View child : mItemViews) {
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			child.getHitRect(frame);
			if (frame.contains(contentX, contentY)) {
				Integer position = mItemPositions.get(child);
				if (position != null && mAdapter != null && position < mAdapter.getCount()) {
					performItemClick(child, position, mAdapter.getItemId(position));
				}
				return;
			}
		}
	}

	/**
	 * Keeps the scroll position between the top and the end of the content.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			if (!mScroller.isFinished()) {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		return Math.max(mContentHeight, getHeight());
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * Layout params of the list's children. Width is always the column (or, for headers and
	 * footers, the full) width; a fixed height is kept, any other height wraps the content.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}

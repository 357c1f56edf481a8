package com.Valvifen.Siren.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed with two fingers (1x to 3x) and dragged while zoomed. At rest
 * the image is shown with the scale type set by setScaleType (FIT_CENTER by default); a pinch
 * switches to a matrix taken from that layout, and zooming back to 1x returns to the scale type.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	/** Set by ImageView's constructor when the layout names a scale type, so no initializer. */
	private ScaleType mRestScaleType;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mMatrix = new Matrix();
	private float mScale = MIN_SCALE;
	private boolean mZooming = false;
	private final PointF mLast = new PointF();
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		if (mRestScaleType == null) {
			mRestScaleType = ScaleType.FIT_CENTER;
		}
		super.setScaleType(mRestScaleType);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						startZoom();
						return true;
					}

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float target = mScale * factor;
						if (target > MAX_SCALE) {
							factor = MAX_SCALE / mScale;
						} else if (target < MIN_SCALE) {
							factor = MIN_SCALE / mScale;
						}
						mScale *= factor;
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						fixTranslation();
						setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != ScaleType.MATRIX) {
			mRestScaleType = scaleType;
		}
		if (mScaleDetector == null) {
			super.setScaleType(scaleType);
			return;
		}
		resetZoom();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mScaleDetector != null) {
			resetZoom();
		}
	}

	private void resetZoom() {
		mScale = MIN_SCALE;
		mZooming = false;
		super.setScaleType(mRestScaleType);
	}

	/** Takes the matrix the rest scale type gives as the 1x matrix. */
	private void startZoom() {
		if (!mZooming) {
			mBaseMatrix.set(getImageMatrix());
			mMatrix.set(mBaseMatrix);
			mZooming = true;
			super.setScaleType(ScaleType.MATRIX);
			setImageMatrix(mMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mZooming && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				fixTranslation();
				setImageMatrix(mMatrix);
			}
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int up = event.getActionIndex() == 0 ? 1 : 0;
			mLast.set(event.getX(up), event.getY(up));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mZooming && mScale <= MIN_SCALE) {
				resetZoom();
			}
			break;
		}
		// While zoomed in the parent (for example a ViewPager) must not take the drag.
		if (mZooming && mScale > MIN_SCALE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		super.onTouchEvent(event);
		return true;
	}

	/** Keeps the zoomed image covering the view: no empty band on a side it overflows. */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float[] v = new float[9];
		mMatrix.getValues(v);
		float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
		float h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
		float dx = limit(v[Matrix.MTRANS_X], getWidth(), w);
		float dy = limit(v[Matrix.MTRANS_Y], getHeight(), h);
		mMatrix.postTranslate(dx - v[Matrix.MTRANS_X], dy - v[Matrix.MTRANS_Y]);
	}

	private static float limit(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2;
		}
		float min = viewSize - contentSize;
		if (trans < min) {
			return min;
		}
		if (trans > 0) {
			return 0;
		}
		return trans;
	}
}

package me.maxwin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fills the width it is given and takes its height from an aspect ratio: the
 * one set with setImageRatio, or else the image's own. For example, setImageRatio(3, 4) in a
 * 300px wide column gives a 300 x 400 view. A fixed (exact) height from the layout is kept.
 */
public class ScaleImageView extends ImageView {

	private int mRatioWidth;

	private int mRatioHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * width:height of the view. A zero or negative side falls back to the image's own ratio.
	 */
	public void setImageRatio(int width, int height) {
		if (width != mRatioWidth || height != mRatioHeight) {
			mRatioWidth = width;
			mRatioHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.UNSPECIFIED) {
			int rw = mRatioWidth;
			int rh = mRatioHeight;
			if (rw <= 0 || rh <= 0) {
				Drawable d = getDrawable();
				if (d != null) {
					rw = d.getIntrinsicWidth();
					rh = d.getIntrinsicHeight();
				}
			}
			if (rw > 0 && rh > 0) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = (int) ((long) width * rh / rw);
				if (heightMode == MeasureSpec.AT_MOST) {
					height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
				}
				setMeasuredDimension(width, height);
				return;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ScaleImageView that starts at the 3:4 (width:height) shape of outfit covers, so the cover
 * keeps its shape before its image has loaded.
 */
public class ScaleImageView3 extends ScaleImageView {

	public ScaleImageView3(Context context) {
		super(context);
		setImageRatio(3, 4);
	}

	public ScaleImageView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageRatio(3, 4);
	}

	public ScaleImageView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setImageRatio(3, 4);
	}
}

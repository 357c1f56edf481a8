package com.Valvifen.Siren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The cart's item list. When its parent leaves the height open (inside a ScrollView) it takes the
 * full height of all its rows; otherwise it scrolls like any ListView.
 */
public class RFListView extends ListView {

	public RFListView(Context context) {
		super(context);
	}

	public RFListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RFListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

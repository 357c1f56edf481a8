package com.Valvifen.Siren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows the views of a LinearLayoutBaseAdapter, one under another,
 * so a list can sit inside a ScrollView at its full height.
 */
public class LinearLayoutForListView extends LinearLayout {

	private LinearLayoutBaseAdapter adapter;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Replaces the shown views with one view per adapter item.
	 */
	public void setAdapter(LinearLayoutBaseAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			View view = adapter.getView(i);
			addView(view);
		}
	}
}

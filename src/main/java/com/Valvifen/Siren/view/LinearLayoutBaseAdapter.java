package com.Valvifen.Siren.view;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Feeds a LinearLayoutForListView: one view per item, built without recycling, for short lists
 * that sit inside a ScrollView (for example the detail images of a goods page).
 */
public abstract class LinearLayoutBaseAdapter {

	private final List<? extends Object> list;

	/**
	 * Subclasses keep the context they inflate with themselves.
	 */
	public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public abstract View getView(int position);
}

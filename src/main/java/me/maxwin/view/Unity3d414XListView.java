package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The XListView2 of the 3D fitting room's garment panel.
 */
public class Unity3d414XListView extends XListView2 {

	public Unity3d414XListView(Context context) {
		super(context);
	}

	public Unity3d414XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Unity3d414XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

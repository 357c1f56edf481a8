/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView): a plain FrameLayout
 * holding, as the SDK does, an empty map surface at index 0 and the logo at index 1 (the app
 * removes index 1 to hide it), with the info window of its BaiduMap on top. Nothing is drawn or
 * downloaded.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new View(context));
		TextView logo = new TextView(context);
		logo.setText("Baidu地图");
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** The logo stays at the bottom left, the one corner there is. */
	public void setLogoPosition(LogoPosition position) {
	}

	/** Nothing renders in the background, so there is nothing to resume, pause or release. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}

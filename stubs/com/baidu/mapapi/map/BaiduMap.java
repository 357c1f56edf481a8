/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap), belonging to
 * one MapView. It keeps the camera (MapStatus), which changes at once instead of animating, and
 * shows the info window centred on the view. The plain view has nothing to show for the map
 * type, the location layer and indoor maps, and reports no taps: those settings are only taken.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView mView;
	private MapStatus mStatus = new MapStatus.Builder().build();
	private InfoWindow mInfoWindow;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMapType(int mapType) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setIndoorEnable(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mStatus = update.status;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	/** Removes what was put on the map: here the info window. */
	public void clear() {
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		mView.addView(infoWindow.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow.view);
			mInfoWindow = null;
		}
	}
}

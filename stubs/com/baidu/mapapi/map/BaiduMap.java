/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap), belonging to
 * one MapView. It keeps the camera (MapStatus), the map type, the location layer and its data,
 * the shown info window and the click listener, and has the view redraw after each change. Camera
 * changes apply at once instead of animating. A tap on the map reports the tapped LatLng to the
 * click listener; the plain map has no points of interest to report.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView mView;
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private boolean mIndoorEnabled;
	private MyLocationConfiguration mLocationConfiguration;
	private MyLocationData mLocationData;
	private MapStatus mStatus = new MapStatus.Builder().build();
	private InfoWindow mInfoWindow;
	private OnMapClickListener mClickListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMapType(int mapType) {
		mMapType = mapType;
		mView.invalidateMap();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mView.invalidateMap();
	}

	/** Indoor maps need building data the plain map has not got; the switch is only kept. */
	public void setIndoorEnable(boolean enabled) {
		mIndoorEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mLocationConfiguration = configuration;
		mView.invalidateMap();
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
		mView.invalidateMap();
	}

	public MyLocationData getMyLocationData() {
		return mLocationData;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update != null && update.status != null) {
			mStatus = update.status;
			mView.relayoutMap();
		}
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	/** Removes what was put on the map: here the info window. */
	public void clear() {
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		if (mInfoWindow != null && mInfoWindow != infoWindow) {
			mView.removeInfoWindowView(mInfoWindow.view);
		}
		mInfoWindow = infoWindow;
		if (infoWindow != null) {
			mView.addInfoWindowView(infoWindow.view);
		}
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeInfoWindowView(mInfoWindow.view);
			mInfoWindow = null;
		}
	}

	int getMapType() {
		return mMapType;
	}

	boolean isMyLocationShown() {
		return mMyLocationEnabled && mLocationData != null;
	}

	InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	void moveTo(LatLng target) {
		mStatus = new MapStatus(target, mStatus.zoom);
		mView.relayoutMap();
	}

	void dispatchClick(LatLng point) {
		if (mClickListener != null) {
			mClickListener.onMapClick(point);
		}
	}
}

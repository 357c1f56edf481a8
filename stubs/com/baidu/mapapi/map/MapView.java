/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView): a plain FrameLayout
 * holding, as the SDK does, the map surface at index 0 and the logo at index 1 (the app removes
 * index 1 to hide it), with any info window on top. The surface draws a plain grid and the own
 * position as a dot, in Web Mercator around the camera of its BaiduMap; dragging pans the map and
 * a tap reports the tapped point to the map's click listener. Nothing is downloaded.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private static final double TILE = 256.0;

	private final BaiduMap mMap = new BaiduMap(this);
	private Surface mSurface;
	private TextView mLogo;
	private View mInfoWindowView;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mSurface = new Surface(context);
		addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLogo = new TextView(context);
		mLogo.setText("Baidu地图");
		mLogo.setTextSize(10f);
		mLogo.setTextColor(Color.GRAY);
		addView(mLogo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** Moves the logo to the given corner, if it is still shown. */
	public void setLogoPosition(LogoPosition position) {
		int gravity = Gravity.BOTTOM | Gravity.LEFT;
		mLogo.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
	}

	/** Nothing renders in the background, so there is nothing to resume or pause. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.hideInfoWindow();
	}

	void invalidateMap() {
		mSurface.invalidate();
	}

	void relayoutMap() {
		mSurface.invalidate();
		requestLayout();
	}

	void addInfoWindowView(View view) {
		if (view.getParent() != this) {
			if (view.getParent() != null) {
				((android.view.ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		mInfoWindowView = view;
		requestLayout();
	}

	void removeInfoWindowView(View view) {
		if (view.getParent() == this) {
			removeView(view);
		}
		if (mInfoWindowView == view) {
			mInfoWindowView = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = mMap.getInfoWindow();
		if (window != null && window.view == mInfoWindowView && window.position != null) {
			float[] p = toScreen(window.position);
			int w = mInfoWindowView.getMeasuredWidth();
			int h = mInfoWindowView.getMeasuredHeight();
			int x = Math.round(p[0]) - w / 2;
			int y = Math.round(p[1]) - h + window.yOffset;
			mInfoWindowView.layout(x, y, x + w, y + h);
		}
	}

	private double worldSize() {
		return TILE * Math.pow(2, mMap.getMapStatus().zoom);
	}

	private static double worldX(double longitude, double size) {
		return (longitude + 180.0) / 360.0 * size;
	}

	private static double worldY(double latitude, double size) {
		double phi = Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude)));
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * size;
	}

	/** The point's pixel position in this view. */
	float[] toScreen(LatLng point) {
		double size = worldSize();
		LatLng centre = mMap.getMapStatus().target;
		double x = worldX(point.longitude, size) - worldX(centre.longitude, size) + getWidth() / 2.0;
		double y = worldY(point.latitude, size) - worldY(centre.latitude, size) + getHeight() / 2.0;
		return new float[] {(float) x, (float) y};
	}

	/** The point under a pixel position in this view. */
	LatLng fromScreen(float x, float y) {
		double size = worldSize();
		LatLng centre = mMap.getMapStatus().target;
		double wx = worldX(centre.longitude, size) + x - getWidth() / 2.0;
		double wy = worldY(centre.latitude, size) + y - getHeight() / 2.0;
		double longitude = wx / size * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new LatLng(latitude, longitude);
	}

	private class Surface extends View {
		private final Paint mGridPaint = new Paint();
		private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int mTouchSlop;
		private float mDownX, mDownY, mLastX, mLastY;
		private boolean mDragging;

		Surface(Context context) {
			super(context);
			mGridPaint.setColor(Color.rgb(0xDD, 0xD8, 0xCE));
			mDotPaint.setColor(Color.rgb(0x2B, 0x7C, 0xFF));
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(mMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL ? Color.rgb(0xF2, 0xEF, 0xE9) : Color.LTGRAY);
			float[] origin = toScreen(new LatLng(0, 0));
			float step = 64f;
			for (float x = ((origin[0] % step) + step) % step; x < getWidth(); x += step) {
				canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
			}
			for (float y = ((origin[1] % step) + step) % step; y < getHeight(); y += step) {
				canvas.drawLine(0, y, getWidth(), y, mGridPaint);
			}
			if (mMap.isMyLocationShown()) {
				MyLocationData data = mMap.getMyLocationData();
				float[] p = toScreen(new LatLng(data.latitude, data.longitude));
				canvas.drawCircle(p[0], p[1], 12f, mDotPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mDownY = mLastY = event.getY();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
					mDragging = true;
				}
				if (mDragging) {
					LatLng target = fromScreen(getWidth() / 2f - (event.getX() - mLastX),
							getHeight() / 2f - (event.getY() - mLastY));
					mLastX = event.getX();
					mLastY = event.getY();
					mMap.moveTo(target);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!mDragging) {
					performClick();
					mMap.dispatchClick(fromScreen(event.getX(), event.getY()));
				}
				return true;
			default:
				return true;
			}
		}

		@Override
		public boolean performClick() {
			return super.performClick();
		}
	}
}

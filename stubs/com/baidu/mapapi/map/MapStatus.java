/*
 * Stand-in for the Baidu map SDK's camera (com.baidu.mapapi.map.MapStatus): the point the map is
 * centred on and its zoom level (3 to 21), built with MapStatus.Builder.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng mTarget = new LatLng(39.915, 116.404);
		private float mZoom = 12f;

		public Builder target(LatLng target) {
			if (target != null) {
				mTarget = target;
			}
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = Math.max(3f, Math.min(21f, zoom));
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mTarget, mZoom);
		}
	}
}

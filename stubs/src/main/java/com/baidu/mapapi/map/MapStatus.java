// Stand-in for the Baidu Map SDK's MapStatus (not the real SDK): the map's centre and zoom level.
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
		private LatLng mTarget;
		private float mZoom = Float.NaN;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		/** Fields left unset keep the map's current value when the status is applied. */
		public MapStatus build() {
			return new MapStatus(mTarget, mZoom);
		}
	}
}

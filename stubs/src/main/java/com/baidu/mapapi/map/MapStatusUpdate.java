// Stand-in for the Baidu Map SDK's MapStatusUpdate (not the real SDK): a change of centre and/or
// zoom that BaiduMap applies to its current status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final LatLng mTarget;
	private final float mZoom;
	private final float mZoomBy;

	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		mTarget = target;
		mZoom = zoom;
		mZoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus current) {
		LatLng target = mTarget != null ? mTarget : current.target;
		float zoom = Float.isNaN(mZoom) ? current.zoom : mZoom;
		zoom += mZoomBy;
		zoom = Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, zoom));
		return new MapStatus(target, zoom);
	}
}

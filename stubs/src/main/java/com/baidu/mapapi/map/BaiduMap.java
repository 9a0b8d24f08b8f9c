// Stand-in for the Baidu Map SDK's BaiduMap (not the real SDK): keeps the map status, the overlays,
// the InfoWindow, the my-location data and the listeners it is given, so a run can read them, and
// clickMarker/clickMap let a run tap the map the way a user would.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	private final MapView mMapView;
	private MapStatus mMapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mMapStatus = update.applyTo(mMapStatus);
	}

	/**
	 * Jumps at once; the real map animates the change over time.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mMyLocationData;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		mOverlays.add(overlay);
		return overlay;
	}

	/** The overlays added so far, in order. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(mOverlays);
	}

	/** The markers among the overlays, in order. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : mOverlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mMapView.setInfoWindowView(infoWindow.getView());
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
		mMapView.setInfoWindowView(null);
	}

	/** The InfoWindow shown now, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	/** Taps a marker: the marker-click listener answers; false when none is set. */
	public boolean clickMarker(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** Taps the map at a point that holds no marker. */
	public void clickMap(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}
}

// Stand-in for the Baidu Map SDK's MarkerOptions (not the real SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private String mTitle;
	private boolean mVisible = true;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	/**
	 * Unlike the SDK, builds a marker even without position or icon.
	 */
	@Override
	Overlay build() {
		return new Marker(mPosition, mIcon, mTitle, mVisible);
	}
}

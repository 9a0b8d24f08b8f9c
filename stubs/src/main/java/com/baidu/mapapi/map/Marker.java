// Stand-in for the Baidu Map SDK's Marker (not the real SDK): a point on the map with an icon and a
// title.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final String mTitle;
	private final boolean mVisible;

	Marker(LatLng position, BitmapDescriptor icon, String title, boolean visible) {
		mPosition = position;
		mIcon = icon;
		mTitle = title;
		mVisible = visible;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isVisible() {
		return mVisible;
	}
}

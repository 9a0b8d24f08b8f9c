// Stand-in for the Baidu Map SDK's BitmapDescriptor (not the real SDK): names the drawable resource
// of a marker icon.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}

// Stand-in for the Baidu Navi SDK's BNaviPoint (not the real SDK): a route node, longitude first.
package com.baidu.navisdk;

import java.io.Serializable;

public class BNaviPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum CoordinateType {
		BD09_MC, BD09LL, GCJ02
	}

	private final double mLongitude;
	private final double mLatitude;
	private final String mName;
	private final CoordinateType mCoordinateType;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
		mLongitude = longitude;
		mLatitude = latitude;
		mName = name;
		mCoordinateType = coordinateType;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public String getName() {
		return mName;
	}

	public CoordinateType getCoordinateType() {
		return mCoordinateType;
	}
}

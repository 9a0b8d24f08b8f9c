// Stand-in for the Baidu Location SDK's LocationClientOption (not the real SDK): the settings the
// app gives its LocationClient.
package com.baidu.location;

public class LocationClientOption {
	private boolean mOpenGps;
	private String mCoorType = "gcj02";
	private int mScanSpan;
	private boolean mIsNeedAddress;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public boolean isOpenGps() {
		return mOpenGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public String getCoorType() {
		return mCoorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public boolean isNeedAddress() {
		return mIsNeedAddress;
	}
}

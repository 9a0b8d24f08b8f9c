// Stand-in for the Baidu Location SDK's BDLocation (not the real SDK): a position fix with its
// address. A run builds one with the setters and hands it to LocationClient.setLocation.
package com.baidu.location;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mProvince;
	private String mCity;
	private String mDistrict;
	private String mStreet;
	private String mAddrStr;

	public BDLocation() {
	}

	public BDLocation(BDLocation other) {
		mLatitude = other.mLatitude;
		mLongitude = other.mLongitude;
		mRadius = other.mRadius;
		mProvince = other.mProvince;
		mCity = other.mCity;
		mDistrict = other.mDistrict;
		mStreet = other.mStreet;
		mAddrStr = other.mAddrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String province) {
		mProvince = province;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public void setDistrict(String district) {
		mDistrict = district;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		mStreet = street;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public void setAddrStr(String addrStr) {
		mAddrStr = addrStr;
	}
}

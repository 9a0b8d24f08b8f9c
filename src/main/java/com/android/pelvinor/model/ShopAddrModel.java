/*
 * Read-only holder of a shop location; the coordinates stay strings, and being Serializable it can
 * be put into an Intent extra.
 */
package com.android.pelvinor.model;

import java.io.Serializable;

/**
 * 网页发来的商家位置 {"type":"mapgps","latitude":..,"longitude":..,"vid":..,"sname":..,"address":..}
 */
public class ShopAddrModel implements Serializable {

	private String latitude;
	private String longitude;
	private String vid;
	private String sname;
	private String address;

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getVid() {
		return vid;
	}

	public String getSname() {
		return sname;
	}

	public String getAddress() {
		return address;
	}
}

/*
 * Read-only holder of one shop: coordinates, phone, avatar, name, distance, address, title and
 * url, all strings; with no setters they are filled only by reflection.
 */
package com.pelvinor.bean;

/**
 * 商圈商家 (shop_circle 的 result 项)
 */
public class CategoryBean {

	private String lat;
	private String lng;
	private String tel;
	private String avatar;
	private String sname;
	private String distance;
	private String address;
	private String title;
	private String url;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getTel() {
		return tel;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSname() {
		return sname;
	}

	public String getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}

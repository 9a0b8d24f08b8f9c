/*
 * Holds one place record: a name, an address, several text fields, a link, an image string, a
 * distance, a jid number and coordinates. Plain getters and setters store each value unchanged,
 * with no checks. Being Serializable, an instance can be put into an Intent or Bundle and passed
 * between screens as one object. Unset numbers stay 0 and unset strings stay null.
 */
package com.pelvinor.bean;

import java.io.Serializable;

public class PositionBean implements Serializable{

	private String sname;
	private String saddress;
	private String activity;
	private String mservete;
	private String mnickname;
	private String linkurl;
	private String v_img;
	private double distance;
	private int jid;
	public String getV_img() {
		return v_img;
	}
	public void setV_img(String v_img) {
		this.v_img = v_img;
	}
	public int getJid() {
		return jid;
	}
	public void setJid(int jid) {
		this.jid = jid;
	}
	public String getMnickname() {
		return mnickname;
	}
	public void setMnickname(String mnickname) {
		this.mnickname = mnickname;
	}
	private String voucher; 
    public String getVoucher() {
		return voucher;
	}
	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
	public String getLinkurl() {
		return linkurl;
	}
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
	public String getActivity() {
		return activity;
	}
	public void setActivity(String activity) {
		this.activity = activity;
	}
	public String getMservete() {
		return mservete;
	}
	public void setMservete(String mservete) {
		this.mservete = mservete;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getSaddress() {
		return saddress;
	}
	public void setSaddress(String saddress) {
		this.saddress = saddress;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * Declared after their accessors, which Java allows; both stay 0.0 until set.
	 */
	private double longitude;
	private double latitude;
	
}

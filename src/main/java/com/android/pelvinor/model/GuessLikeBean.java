/*
 * Carries display data for one entry. The constructor fills five fields (imageId, sname, saddress,
 * distance, brief). The others (sid, exterior, mexplain, linkurl, generalfl, vipfl) start null and
 * change only through setters.
 */
package com.android.pelvinor.model;

public class GuessLikeBean {
	String sid;//商铺ID
	String sname;//商铺名称
	String exterior;//门店图片
	/**
	 * imageId has no getter or setter. Outside the constructor it is reachable only as a
	 * package-private field from classes in the same package.
	 */
	int imageId;
	String mexplain;//商铺简介
	String saddress;//商铺地址
	/**
	 * distance is a String here, unlike the double in PositionBean, so comparing or sorting by it
	 * needs parsing first.
	 */
	String distance;//距离
	String brief;//简介
	String linkurl;

	String generalfl;
	String vipfl;

	/**
	 * As the only constructor, it makes callers supply all five values at once, even when some are
	 * unknown.
	 */
	public GuessLikeBean(int imageId, String shopname, String shopAddress, String
			distance, String brief) {
		this.imageId=imageId;
		this.sname=shopname;
		this.saddress=shopAddress;
		this.distance=distance;
		this.brief=brief;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getExterior() {
		return exterior;
	}

	public void setExterior(String exterior) {
		this.exterior = exterior;
	}

	public String getMexplain() {
		return mexplain;
	}

	public void setMexplain(String mexplain) {
		this.mexplain = mexplain;
	}

	public String getSaddress() {
		return saddress;
	}

	public void setSaddress(String saddress) {
		this.saddress = saddress;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}


	public String getGeneralfl() {
		return generalfl;
	}

	public void setGeneralfl(String generalfl) {
		this.generalfl = generalfl;
	}

	public String getVipfl() {
		return vipfl;
	}

	public void setVipfl(String vipfl) {
		this.vipfl = vipfl;
	}
	
}

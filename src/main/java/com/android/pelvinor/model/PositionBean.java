/*
 * Serializable record of one location entry: string name, address and text fields, an int jid
 * beside a String vid, and three doubles for distance and coordinates. Fields are declared in
 * scattered groups between the accessors, but each has one getter and setter and there is no other
 * logic.
 */
package com.android.pelvinor.model;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, any change to the field list changes the derived one, so
 * stored serialized copies would no longer read back.
 */
public class PositionBean implements Serializable {
    private String sname;//商铺名称

    /**
     * jid is an int while vid is a String, and UserModel keeps its m_jid as a String, so comparing
     * these identifiers needs conversion.
     */
    private int jid;//商家唯一标识
    private String vid;//商铺唯一标识
    private String generalfl;
    private String vipfl;

    public String getVipfl() {
        return vipfl;
    }

    public void setVipfl(String vipfl) {
        this.vipfl = vipfl;
    }

    public String getGeneralfl() {
        return generalfl;
    }

    public void setGeneralfl(String generalfl) {
        this.generalfl = generalfl;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getJid() {
        return jid;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }


    private String mnickname;//商家名称
    private String voucher;//代金券
    private String linkurl;
    private String activity;
    private String mservete;//商家服务

    public String getMnickname() {
        return mnickname;
    }


    public void setMnickname(String mnickname) {
        this.mnickname = mnickname;
    }


    public String getVoucher() {
        return voucher;
    }


    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    /**
     * An unset distance reads 0.0, which looks the same as a real zero distance.
     */
    private double distance;//距离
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

    private String saddress;//地址
    /**
     * Both coordinates default to 0.0 when unset, which is itself a valid point, so an unset
     * position cannot be told apart by value alone. Callers must also pair getLongitude and
     * getLatitude by name, not by order.
     */
    private double longitude;//经度
    private double latitude;//纬度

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
}

/*
 * Plain holder for an int id and three strings, with a getter and setter per field and no
 * constructor, so bid starts at 0 and the strings at null until set.
 */
package com.android.pelvinor.model;

public class HomeBanner {
    int bid;
    String bimg;
    String burl;
    String btitle;

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public String getBimg() {
        return bimg;
    }

    public void setBimg(String bimg) {
        this.bimg = bimg;
    }

    public String getBurl() {
        return burl;
    }

    public void setBurl(String burl) {
        this.burl = burl;
    }

    public String getBtitle() {
        return btitle;
    }

    public void setBtitle(String btitle) {
        this.btitle = btitle;
    }
}

/*
 * Serializable record of sixteen string fields, with one getter and one setter each. The accessors
 * are in a different order from the declarations, which has no effect. There is no logic and only
 * the default constructor, so every field is null until its setter runs.
 */
package com.android.pelvinor.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared here either, so renaming, adding or removing any of the sixteen
 * fields makes previously serialized instances unreadable.
 */
public class TiXianInfo implements Serializable {
	/**
	 * Nothing links related-looking fields such as btype, butype and btypename, or bstime and
	 * betime. Each is set on its own, so keeping them consistent is up to the caller.
	 */
	private String bdzh;
	private String bmid;
	private String bip;
	private String betime;
	private String bsj;
	private String bmarker;
	private String bname;
	private String btypename;
	private String bstime;
	private String bmention;
	private String bresidue;
	private String btype;
	private String bls;
	private String bjs;
	private String butype;
	private String bjy;

	public String getBls() {
		return bls;
	}

	public void setBls(String bls) {
		this.bls = bls;
	}

	public String getBmention() {
		return bmention;
	}

	public void setBmention(String bmention) {
		this.bmention = bmention;
	}

	public String getBmid() {
		return bmid;
	}

	public void setBmid(String bmid) {
		this.bmid = bmid;
	}

	public String getBstime() {
		return bstime;
	}

	public void setBstime(String bstime) {
		this.bstime = bstime;
	}

	public String getBetime() {
		return betime;
	}

	public void setBetime(String betime) {
		this.betime = betime;
	}

	public String getBtype() {
		return btype;
	}

	public void setBtype(String btype) {
		this.btype = btype;
	}

	public String getBjs() {
		return bjs;
	}

	public void setBjs(String bjs) {
		this.bjs = bjs;
	}

	public String getBjy() {
		return bjy;
	}

	public void setBjy(String bjy) {
		this.bjy = bjy;
	}

	public String getBsj() {
		return bsj;
	}

	public void setBsj(String bsj) {
		this.bsj = bsj;
	}

	public String getBip() {
		return bip;
	}

	public void setBip(String bip) {
		this.bip = bip;
	}

	public String getBdzh() {
		return bdzh;
	}

	public void setBdzh(String bdzh) {
		this.bdzh = bdzh;
	}

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getBresidue() {
		return bresidue;
	}

	public void setBresidue(String bresidue) {
		this.bresidue = bresidue;
	}

	public String getBmarker() {
		return bmarker;
	}

	public void setBmarker(String bmarker) {
		this.bmarker = bmarker;
	}

	public String getButype() {
		return butype;
	}

	public void setButype(String butype) {
		this.butype = butype;
	}

	public String getBtypename() {
		return btypename;
	}

	public void setBtypename(String btypename) {
		this.btypename = btypename;
	}
}

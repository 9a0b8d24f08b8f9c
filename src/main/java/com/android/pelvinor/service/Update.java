/*
 * Mutable holder of new-version data that is filled through setters; of its four fields, only the
 * update explanation can be read back.
 */
package com.android.pelvinor.service;

/**
 * 新版本信息 (checkUpdate 的返回)
 */
public class Update {

	private String downurl;
	private String up_explain;
	private int versionCode;
	private String versionName;

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getUp_explain() {
		return up_explain;
	}

	public void setUp_explain(String up_explain) {
		this.up_explain = up_explain;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}

package com.android.pelvinor.model;

/**
 * 接口的通用返回: errcode 为 "ok" 表示成功
 */
public class BaseInfo {

	private String errcode;
	/**
	 * This is the message text that goes with an errcode other than "ok".
	 */
	private String errmsg;

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}

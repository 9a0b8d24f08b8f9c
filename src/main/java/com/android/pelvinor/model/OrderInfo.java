/*
 * Read-only holder of an order's title, shop name, price, id and three callback URLs; with no
 * setters or constructor, fields stay null unless filled by reflection.
 */
package com.android.pelvinor.model;

/**
 * 订单信息 (orderinfo / createVipOrder 的返回)
 */
public class OrderInfo {

	private String title;
	private String sname;
	private String o_price;
	private String o_id;
	private String notify_url;
	private String success_url;
	private String fail_url;

	public String getTitle() {
		return title;
	}

	public String getSname() {
		return sname;
	}

	public String getO_price() {
		return o_price;
	}

	public String getO_id() {
		return o_id;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getSuccess_url() {
		return success_url;
	}

	public String getFail_url() {
		return fail_url;
	}
}

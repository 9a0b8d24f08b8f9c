package com.pelvinor.bean;

/**
 * 筛选项 (shop_filter 的 distance/sort/filter 项)
 */
public class DistanceBean {

	private String name;
	/**
	 * Both fields are plain strings, and val is not parsed here.
	 */
	private String val;

	public String getName() {
		return name;
	}

	public String getVal() {
		return val;
	}
}

package com.pelvinor.bean;

import java.util.List;

/**
 * 行业分类 (shop_filter 的 vocation 项), child 为子分类
 */
public class VocationBean {

	private String v_id;
	private String v_title;
	/**
	 * The type is recursive, because children are VocationBean too.
	 */
	private List<VocationBean> child;

	public String getV_id() {
		return v_id;
	}

	public String getV_title() {
		return v_title;
	}

	public List<VocationBean> getChild() {
		return child;
	}
}

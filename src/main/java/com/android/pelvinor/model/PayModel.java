/*
 * Holds only an order id, readable but set only reflectively.
 */
package com.android.pelvinor.model;

/**
 * 网页发来的支付请求 {"type":"pay","order_id":...}
 */
public class PayModel {

	private String order_id;

	public String getOrder_id() {
		return order_id;
	}
}

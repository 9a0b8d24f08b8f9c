// Stand-in for the Alipay demo's order helper (not the real SDK or demo): builds the order string from its
// arguments. No merchant key is held, so sign() signs nothing and answers "".
package com.alipay.sdk.pay.demo;

public class AlipayPayUtil {

	// 商户PID
	public static final String PARTNER = "";
	// 商户收款账号
	public static final String SELLER = "";

	public static String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/** 无商户私钥，不签名 */
	public static String sign(String content) {
		return "";
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}

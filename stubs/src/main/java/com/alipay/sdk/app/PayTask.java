// Stand-in for the Alipay SDK's PayTask (not the real SDK).
// pay() records the order string (PayTask.lastPayInfo()) and answers unpaid (resultStatus 6001, user
// cancelled) unless a test's own call PayTask.setWillPay(true) set it to pay; then it answers 9000 with the
// order string in result. checkAccountIfExist() answers whether such an Alipay account is set.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sWillPay = false;
	private static volatile String sLastPayInfo;

	public PayTask(Activity activity) {
	}

	/** Stand-in's own call: whether the next payments go through (default: no). */
	public static void setWillPay(boolean willPay) {
		sWillPay = willPay;
	}

	/** Stand-in's own call: the order string of the last payment asked for, or null. */
	public static String lastPayInfo() {
		return sLastPayInfo;
	}

	/**
	 * Answers at once; the real PayTask shows Alipay's payment screen first.
	 */
	public String pay(String payInfo) {
		sLastPayInfo = payInfo;
		if (sWillPay) {
			return "resultStatus={9000};result={" + payInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户中途取消}";
	}

	public boolean checkAccountIfExist() {
		return sWillPay;
	}
}

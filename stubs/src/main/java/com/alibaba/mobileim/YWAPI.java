// Stand-in for the Alibaba Baichuan IM SDK's YWAPI (not the real SDK).
// IM sign-in fails unless the run set an IM account through YWAPI.setAccount and the app signs in with
// that user id and password.
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {

	private static String sAppKey;
	private static YWIMKit sIMKit;
	private static String[] sAccount;

	public static void init(Application application, String appKey) {
		sAppKey = appKey;
	}

	public static synchronized YWIMKit getIMKitInstance() {
		if (sIMKit == null) {
			sIMKit = new YWIMKit();
		}
		return sIMKit;
	}

	/** Stand-in's own call: the IM account that accepts a sign-in (null userId: none, every sign-in fails). */
	public static void setAccount(String userId, String password) {
		sAccount = userId == null ? null : new String[] { userId, password };
	}

	static String[] account() {
		return sAccount;
	}
}

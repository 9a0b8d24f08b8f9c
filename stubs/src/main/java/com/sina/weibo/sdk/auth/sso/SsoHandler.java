// Stand-in for the Sina Weibo SDK's SsoHandler (not the real SDK): the Weibo sign-in.
// It answers "cancelled" unless the run set an account through SsoHandler.setAccount; then it answers
// the account's uid, access_token, expires_in and userName.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private static String[] sAccount;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Stand-in's own call: the Weibo account that a sign-in answers with (null uid: none, sign-in is cancelled).
	 */
	public static void setAccount(String uid, String accessToken, String userName) {
		sAccount = uid == null ? null : new String[] { uid, accessToken, userName };
	}

	/** The answer of a sign-in with the account the run set, or null when none is set. */
	public static Bundle accountValues() {
		String[] account = sAccount;
		if (account == null) {
			return null;
		}
		Bundle values = new Bundle();
		values.putString("uid", account[0]);
		values.putString("access_token", account[1]);
		values.putString("expires_in", "157679999");
		values.putString("userName", account[2]);
		return values;
	}

	public void authorizeWeb(final WeiboAuthListener listener) {
		final Bundle values = accountValues();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values == null) {
					listener.onCancel();
				} else {
					listener.onComplete(values);
				}
			}
		});
	}
}

// Stand-in for the Tencent QQ Open SDK's Tencent entry class (not the real SDK).
// Sign-in answers "cancelled" unless the run set a QQ account through Tencent.setAccount;
// with an account it answers openid and access_token, as QQ's login page would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** The account the run signed in with on the stand-in's QQ; null: no account, sign-in is cancelled. */
	private static String[] sAccount;

	private QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	/**
	 * Stand-in's own call: the QQ account that a sign-in answers with (null: none, sign-in is cancelled).
	 */
	public static void setAccount(String openId, String accessToken, String nickname, String figureUrl) {
		sAccount = openId == null ? null : new String[] { openId, accessToken, nickname, figureUrl };
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public boolean isSessionValid() {
		return mToken.getAccessToken() != null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String[] account = sAccount;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onCancel();
					return;
				}
				mToken.setSession(account[0], account[1], account[2], account[3]);
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0);
					json.put("openid", account[0]);
					json.put("access_token", account[1]);
					json.put("expires_in", 7776000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(json);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		mToken.setSession(null, null, null, null);
	}
}

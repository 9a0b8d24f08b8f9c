// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (not the real SDK): uid, token and expiry of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String mUid = "";
	private String mAccessToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	/** Reads "uid", "access_token" and "expires_in" (seconds from now) of a sign-in's answer. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(bundle.getString("uid", ""));
		token.setToken(bundle.getString("access_token", ""));
		String expiresIn = bundle.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && mExpiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String token) {
		mAccessToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}

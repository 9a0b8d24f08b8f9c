/*
 * Saves the Weibo uid, token and expiry time into a private preferences file, and rebuilds an
 * Oauth2AccessToken from the same file name and keys.
 */
package com.android.pelvinor.thirdlogin;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博 Token 的保存与读取（SharedPreferences）
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/**
	 * 保存 Token
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes to storage synchronously on the calling thread before returning.
		editor.commit();
	}

	/**
	 * 读取 Token，未保存过时各项为空
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		// The expiry is stored and restored as the same long that getExpiresTime returned, with no
		// unit conversion; it defaults to 0 when absent.
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}

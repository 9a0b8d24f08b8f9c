/*
 * Wraps the app's default SharedPreferences for string and boolean values. Every method is
 * synchronized on the class and writes with commit. Each one catches any exception, logs it, and
 * falls back to "" or the default value instead of throwing.
 */
package com.pelvinor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * <p>
 * Description: To get/set the system shared preferences, this class could be used here
 * </p>
 */
public class PreferenceUtil {

	public static final String TAG = "AppLog_PreferenceUtil";

	public static class ShareKey{
		/**
		 * This field is not final, so any code can change the key name.
		 */
		public static String KEY_CID = "cid";
	}

	public static synchronized String getPreference(Context appContext, String key) {
		String value = "";
		try {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
			// Returns "" when the key is absent. It also returns "" when reading fails, for
			// example when the stored value is a boolean.
			value = preference.getString(key, "");
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return value;
	}

	public static synchronized void putPreference(Context appContext, String key, String value) {
		try {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
			// commit writes synchronously and returns a success flag, which is discarded here.
			preference.edit().putString(key, value).commit();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	public static synchronized boolean getPreferenceBoolean(Context appContext, String key, boolean defValue) {
		try {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
			// The caller's default comes back both when the key is missing and when the read
			// throws.
			defValue = preference.getBoolean(key, defValue);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return defValue;
	}

	public static synchronized void putPreference(Context appContext, String key, boolean value) {
		try {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
			preference.edit().putBoolean(key, value).commit();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	public static synchronized void removePreference(Context appContext, String key) {
		try {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
			preference.edit().remove(key).commit();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}
}

/*
 * Posts a form through HttpUtil and copies the top-level fields of the JSON object reply into a
 * map. An empty reply, which HttpUtil returns on any failure, gives null, and so does a reply that
 * is not a JSON object. Nested objects and arrays stay as org.json values.
 */
package com.pelvinor.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 表单 POST, 将返回的 JSON 对象的各个字段放入 Map. 请求或解析失败时返回 null.
 */
public class HttpClientUtil {

	private static final String TAG = "AppLog_HttpClientUtil";

	public static Map<String, Object> postRequest(String url, Map<String, String> params) {
		// Copies the String map into the Object map that HttpUtil expects; a null map posts an
		// empty body.
		String response = HttpUtil.doPost(url, params == null ? null : new HashMap<String, Object>(params));
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(response);
			Map<String, Object> result = new HashMap<String, Object>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, json.get(key));
			}
			return result;
		} catch (JSONException e) {
			Log.i(TAG, "postRequest, bad response: " + response);
			return null;
		}
	}
}

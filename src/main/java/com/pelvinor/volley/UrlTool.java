/*
 * Appends parameters to a base URL as key=value pairs joined by &, in the map's iteration order.
 */
package com.pelvinor.volley;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlTool {

	/**
	 * 将参数编码后拼接到 url 之后: baseUrl + key=value&key=value
	 */
	public static String buildUrl(String baseUrl, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(baseUrl);
		if (params != null) {
			boolean first = true;
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (!first) {
					sb.append('&');
				}
				first = false;
				try {
					// Only values are URL-encoded, with null becoming an empty value; keys are
					// appended unchanged.
					sb.append(e.getKey()).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue().toString(), "UTF-8"));
				} catch (UnsupportedEncodingException ex) {
					Log.i("AppLog", ex.toString());
				}
			}
		}
		return sb.toString();
	}
}

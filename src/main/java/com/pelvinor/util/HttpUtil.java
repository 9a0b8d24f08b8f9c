/*
 * Performs blocking GET and form POST requests with HttpURLConnection and returns the body as
 * text. Both methods share readBody, which accepts only status 200, and both turn any exception
 * into an empty string, so a network error, another status and an empty body all reach the caller
 * as "". The connection is disconnected in finally on every path.
 */
package com.pelvinor.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的 HTTP 请求, 须在子线程中调用. 失败时返回空字符串.
 */
public class HttpUtil {

	private static final String TAG = "AppLog_HttpUtil";

	/**
	 * In milliseconds; applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return readBody(conn);
		} catch (Exception e) {
			Log.i(TAG, "doGet failed: " + url + ", " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以表单方式 POST, 值为 null 的参数以空字符串发送
	 */
	public static String doPost(String url, Map<String, Object> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				// Entries are joined in the map's iteration order: for a HashMap with a="x y" and
				// b=null, the body is either a=x+y&b= or b=&a=x+y.
				for (Map.Entry<String, Object> e : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					Object value = e.getValue();
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
				}
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			Log.i(TAG, "doPost failed: " + url + ", " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readBody(HttpURLConnection conn) throws Exception {
		// Any other status, such as 201 or 404, yields "" without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream in = conn.getInputStream();
		// All bytes are collected before decoding, so a multi-byte UTF-8 character split across
		// two 4096-byte reads still decodes correctly.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}

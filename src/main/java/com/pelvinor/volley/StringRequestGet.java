/*
 * Volley GET request that decodes the body with the charset named in the response headers, or
 * UTF-8 when none is named, and passes the cache headers on to Volley's cache.
 */
package com.pelvinor.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * GET 请求, 返回内容按 UTF-8 (或响应头给出的编码) 转为字符串
 */
public class StringRequestGet extends StringRequest {

	public StringRequestGet(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// If the named charset is unsupported, the platform default charset is used instead of
			// failing the request.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}

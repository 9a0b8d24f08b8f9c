/*
 * Volley form POST that sends a map of parameters and decodes the reply the same way as
 * StringRequestGet. The caller's map is kept by reference, and getParams reads it when Volley
 * builds the body, copying it with null values replaced by "".
 */
package com.pelvinor.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单 POST 请求, 值为 null 的参数以空字符串发送; 返回内容转为字符串
 */
public class StringRequestPost extends StringRequest {

	/**
	 * May be null, in which case getParams returns an empty map.
	 */
	private Map<String, String> mParams;

	public StringRequestPost(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		if (mParams != null) {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				// A key given with a null value, such as an unset token, is still sent, with an
				// empty value.
				params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Same fallback as StringRequestGet when the charset in the headers is unsupported.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}

/*
 * Finishes WeChat login with two chained GET requests on the app's shared Volley queue.
 * getWeiXinInfo trades the auth code for an access token and openid. Its success handler then
 * calls getUserInfo, which reads the nickname and avatar and passes a LoginModel to LoginUtil.
 * Either step stops with a failure toast on a network error, a body that is not JSON, or a missing
 * key field, so LoginUtil is reached only when both succeed.
 */
package com.android.pelvinor.thirdlogin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.pelvinor.model.LoginModel;
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.application.MyApplication;
import com.pelvinor.volley.StringRequestGet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录
 * <p/>
 * 微信授权成功后拿到 code，用 code 换取 access_token 和 openid，再取用户信息，最后发给服务器登录.
 */
public class WeiXinLogin {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

	/** 微信登录来源 */
	public static final int SOURCE_WEIXIN = 2;

	private Context context;
	private LoginInterface mLoginListener;

	public WeiXinLogin(Activity activity, LoginInterface listener) {
		this.context = activity;
		mLoginListener = listener;
	}

	/**
	 * 用授权 code 换取 access_token 和 openid
	 */
	public void getWeiXinInfo(String code) {
		String urlFormat = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
		// The %s slots fill in order: app id, app secret, then the code.
		String url = String.format(urlFormat, APP_ID, APP_SECRET, code);

		StringRequestGet request = new StringRequestGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// obj stays null when the body is not JSON, and the check below turns that into a
				// failure toast.
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Any reply lacking access_token, such as an error object, yields length 0 and
				// ends the flow here.
				if (obj == null || obj.optString("access_token", "").length() == 0) {
					Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
					return;
				}
				// openid comes from the same reply; optString turns a missing one into "".
				getUserInfo(obj.optString("access_token"), obj.optString("openid"));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
			}
		});
		MyApplication.getRequestQueue().add(request);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo(final String accessToken, final String openid) {
		String urlFormat = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
		String url = String.format(urlFormat, accessToken, openid);

		StringRequestGet request = new StringRequestGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The second step counts as successful only when the reply carries a non-empty
				// openid.
				if (json == null || json.optString("openid", "").length() == 0) {
					Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("ToBin", "WeiXinLogin userinfo received");

				// marking holds the access token from the first step; a missing headimgurl or
				// nickname becomes "".
				LoginModel model = new LoginModel();
				model.setAvatar(json.optString("headimgurl"));
				model.setMarking(accessToken);
				model.setNickname(json.optString("nickname"));
				model.setOpenid(openid);
				model.setSource(SOURCE_WEIXIN);

				LoginUtil.sendUserInfo(context, model, mLoginListener);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
			}
		});
		MyApplication.getRequestQueue().add(request);
	}
}

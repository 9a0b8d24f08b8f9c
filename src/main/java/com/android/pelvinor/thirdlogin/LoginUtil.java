/*
 * Posts a third-party login profile to the server's sdkLogin endpoint with Volley and turns the
 * JSON reply into a stored user token or an error toast. A non-empty utoken in the reply sets the
 * shared Constant.mUToken, saves it with the current time in preferences, and reports success to
 * the given LoginInterface. An empty one shows the server's errmsg instead. Network failures are
 * reported to the listener's error callback.
 */
package com.android.pelvinor.thirdlogin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.pelvinor.model.LoginModel;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

	public static void sendUserInfo(final Context context, final LoginModel data, final LoginInterface listener) {
		String urlFormat = "https://api.example/Api/sdkLogin?access_token=%s";
		// The access token goes into the query string through %s, while the profile fields go in
		// the POST body.
		String url = String.format(urlFormat, Constant.mAcessToken);

		Map<String, String> params = new HashMap<String, String>();
		params.put("jid", "36");
		params.put("openid", data.getOpenid());
		// Concatenating with an empty string turns the int source into text, so 1 becomes "1". The
		// same int is passed back to the listener.
		params.put("source", data.getSource() + "");
		params.put("avatar", data.getAvatar());
		params.put("nickname", data.getNickname());
		params.put("marking", data.getMarking());
		params.put("clientid", Constant.mCid);

		StringRequestPost stringRequestPost = new StringRequestPost(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A reply that is not valid JSON leaves obj null, so the method returns with no
				// toast and no listener call.
				if (obj == null) {
					return;
				}
				String utoken = obj.optString("utoken", "");

				// With an empty default, a missing utoken key and an empty value both count as
				// failure, and this branch does not call the listener.
				if (TextUtils.isEmpty(utoken)) {
					String error = obj.optString("errmsg", "");
					ToastUtil.show(context, "登录失败," + error);
				} else {
					Constant.mUToken = utoken;
					Log.i("Tobin", "utoken received");
					PreferenceUtil.putPreference(context, "_UToken", Constant.mUToken);
					long time = System.currentTimeMillis();// 当前时间
					// The time is saved as a decimal string of epoch milliseconds next to the
					// token, matching the string-valued preference call above.
					PreferenceUtil.putPreference(context, "_last_utoken_time", Long.toString(time));
					ToastUtil.show(context, "登录成功");
					listener.onThirdLoginSuccess(data.getSource(), utoken);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(context, "登录失败," + error.getMessage());
				listener.onThirdLoginError(data.getSource(), error.getMessage());
			}
		});
		// The shared application queue runs the request asynchronously, so the callbacks above
		// fire after this method has returned.
		MyApplication.getRequestQueue().add(stringRequestPost);
	}
}

// Stand-in for the Tencent QQ Open SDK's UserInfo (not the real SDK): answers the signed-in account's
// nickname and avatar (get_user_info), or an error when the token holds no session.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String openId = mToken.getOpenId();
		final String nickname = mToken.getNickname();
		final String figureUrl = mToken.getFigureUrl();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) {
					listener.onError(new UiError(100030, "未登录", null));
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0);
					json.put("nickname", nickname);
					json.put("figureurl_qq_1", figureUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(json);
			}
		});
	}
}

/*
 * Runs Weibo sign-in. The constructor builds an SsoHandler from the app key, redirect URL and
 * scopes, and this object is then passed to it as the auth listener. On success the returned
 * Bundle is parsed into a token, saved through AccessTokenKeeper, and turned into a LoginModel
 * that LoginUtil sends with the caller's listener. Failure and cancel only show a toast.
 */
package com.android.pelvinor.thirdlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.pelvinor.model.LoginModel;
import com.android.pelvinor36.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 新浪微博登录
 * <p/>
 * 使用步骤：
 * <p/>
 * 1.初始化 WeiBoLogin(activity, listener) 引用.
 * <p/>
 * 2.调用 WeiBoLogin.mSsoHandler.authorizeWeb(weiboLogin); 来实现微博登陆.
 */
public class WeiBoLogin implements WeiboAuthListener {

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	/** 微博登录来源 */
	public static final int SOURCE_WEIBO = 3;

	/**
	 * Static, so each new WeiBoLogin replaces the handler that callers reach through the class.
	 */
	public static SsoHandler mSsoHandler;

	private Context context;
	private LoginInterface mLoginListener;

	/**
	 * The Activity is kept as the context for toasts and for saving the token.
	 */
	public WeiBoLogin(Activity activity, LoginInterface listener) {
		this.context = activity;
		AuthInfo authInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(activity, authInfo);
		mLoginListener = listener;
	}

	/**
	 * 授权完成，保存 Token，之后把用户信息发给服务器登录
	 */
	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		// An invalid session stops here, so nothing is saved or sent.
		if (!accessToken.isSessionValid()) {
			Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		AccessTokenKeeper.writeAccessToken(context, accessToken);
		Toast.makeText(context, R.string.auth_success, Toast.LENGTH_SHORT).show();
		Log.i("ToBin", "WeiBoLogin onComplete");

		// The avatar is sent empty, marking carries the access token and openid the Weibo uid; a
		// missing userName becomes "".
		LoginModel model = new LoginModel();
		model.setAvatar("");
		model.setMarking(accessToken.getToken());
		model.setNickname(values.getString("userName", ""));
		model.setOpenid(accessToken.getUid());
		model.setSource(SOURCE_WEIBO);

		LoginUtil.sendUserInfo(context, model, mLoginListener);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
	}
}

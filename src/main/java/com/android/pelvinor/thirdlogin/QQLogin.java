/*
 * Handles the QQ SDK's login callbacks and forwards the result to the server login. After
 * Tencent.login reports success with this object as listener, onComplete keeps the openid and
 * access token and then requests the QQ user profile. GetInfoListener combines that profile with
 * the stored values into a LoginModel with source 1 and hands it to LoginUtil.sendUserInfo,
 * together with the listener given at construction. The outer error and cancel callbacks only show
 * a toast.
 */
package com.android.pelvinor.thirdlogin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.pelvinor.model.LoginModel;
import com.android.pelvinor36.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录
 * <p/>
 * 使用步骤：
 * <p/>
 * 1.初始化 QQLogin() 引用.
 * <p/>
 * 2.调用 mTencent.login(this, "all", qqLogin); 来实现QQ登陆.
 */
public class QQLogin implements IUiListener {

	/**
	 * Used for toasts and for the UserInfo request; WXEntryActivity passes the application context
	 * here.
	 */
	private Context context;
	/**
	 * These are filled by onComplete and read later by GetInfoListener, so the profile callback
	 * relies on a successful login callback having run first on the same instance.
	 */
	private String mOpenId = "";
	private String mAccessToken = "";
	private String clientid = "";
	private LoginInterface mLoginListener;

	/**
	 * mTencent has no initializer, so it is null at this point and each new QQLogin creates its
	 * own Tencent instance. Callers reach that instance through the public field to log in and
	 * out.
	 */
	public QQLogin(Context context, LoginInterface listener) {
		this.context = context;
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
		mLoginListener = listener;
	}

	/**
	 * 腾讯提供的实现类，不再进行关注
	 */
	public Tencent mTencent;

	/**
	 * 登录完成时回调这个方法，根据返回的内容，之后进行操作
	 */
	@Override
	public void onComplete(Object response) {
		// A null response is treated as failed authorisation.
		if (null == response) {
			Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject jsonResponse = (JSONObject) response;
		// An empty JSON object also counts as failed authorisation.
		if (jsonResponse != null && jsonResponse.length() == 0) {
			Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
			return;
		}

		Toast.makeText(context, R.string.auth_success, Toast.LENGTH_SHORT).show();
		String openID = null;
		String access_token = null;
		// getString throws if a key is missing. A reply without openid therefore leaves both
		// values null after the catch, and those nulls are still stored and the profile request
		// still runs.
		try {
			openID = ((JSONObject) response).getString("openid");
			access_token = ((JSONObject) response).getString("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("ToBin", "onComplete");

		mOpenId = openID;
		mAccessToken = access_token;
		doComplete((JSONObject) response);
	}

	/**
	 * Hook between login and profile fetch; values is not used here.
	 */
	protected void doComplete(JSONObject values) {
		getUserInfo();
	}

	/**
	 * 授权出错时回调的方法
	 */
	@Override
	public void onError(UiError e) {
		Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 取消授权时回调的方法
	 */
	@Override
	public void onCancel() {
		Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// The profile request is built from the token held inside mTencent, not from mAccessToken.
		UserInfo info = new UserInfo(context, mTencent.getQQToken());
		info.getUserInfo(new GetInfoListener());
	}

	class GetInfoListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			Log.i("ToBin", "GetInfoListener, " + json.toString());

			// optString returns an empty string for a missing field, so a sparse profile still
			// produces a model.
			String avatar = json.optString("figureurl_qq_1");
			String nickname = json.optString("nickname");
			// The QQ access token is sent to the server as the marking field.
			String marking = mAccessToken;

			LoginModel model = new LoginModel();
			model.setAvatar(avatar);
			model.setMarking(marking);
			model.setNickname(nickname);
			model.setOpenid(mOpenId);
			// Source 1 identifies QQ to the server and comes back as the type argument of the
			// listener callbacks.
			model.setSource(1);

			LoginUtil.sendUserInfo(context, model, mLoginListener);
		}

		@Override
		public void onError(UiError arg0) {

		}

		@Override
		public void onCancel() {

		}
	}
}

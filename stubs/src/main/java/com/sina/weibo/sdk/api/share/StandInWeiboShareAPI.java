// Stand-in for the Sina Weibo SDK's IWeiboShareAPI implementation (not the real SDK); see WeiboShareSDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;

class StandInWeiboShareAPI implements IWeiboShareAPI {

	private static final String EXTRA_ERR_CODE = "weibo_stand_in_err_code";
	private static final String EXTRA_ERR_MSG = "weibo_stand_in_err_msg";
	private static final String EXTRA_TRANSACTION = "weibo_stand_in_transaction";

	@Override
	public boolean registerApp() {
		return true;
	}

	/**
	 * Always true here, as is isWeiboAppSupportAPI, unlike the SDK, which checks whether the Weibo
	 * client is installed and supports the share API.
	 */
	@Override
	public boolean isWeiboAppInstalled() {
		return true;
	}

	@Override
	public boolean isWeiboAppSupportAPI() {
		return true;
	}

	@Override
	public boolean sendRequest(Activity activity, BaseRequest request) {
		WeiboShareSDK.record(request);
		Intent answer = new Intent(activity, activity.getClass());
		answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		answer.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
		answer.putExtra(EXTRA_TRANSACTION, request.transaction);
		activity.startActivity(answer);
		return true;
	}

	@Override
	public boolean sendRequest(final Activity activity, final BaseRequest request, AuthInfo authInfo, String token,
			final WeiboAuthListener listener) {
		if (!TextUtils.isEmpty(token)) {
			return sendRequest(activity, request);
		}
		final Bundle values = SsoHandler.accountValues();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values == null) {
					listener.onCancel();
					return;
				}
				listener.onComplete(values);
				sendRequest(activity, request);
			}
		});
		return true;
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		SendMessageToWeiboResponse resp = new SendMessageToWeiboResponse();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
		resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResponse(resp);
		return true;
	}
}

/*
 * Binds a phone number to the logged-in account in two steps. The verify button posts the number
 * to the message endpoint and stores the code and number the server returns. The OK button then
 * compares the typed code and the current number with those stored values, and only if they match
 * posts the number with the user token to the update endpoint. A TimeCount started on each send
 * disables the verify button for sixty seconds. The stored code and phone fields are shared
 * between the send callback and checkVertiCode, so a bind can only succeed after a send response
 * has arrived.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneActivity extends BaseActivity {
	TextView zhaohui_yanzheng;
	RelativeLayout zhaohui_ok;
	EditText zhaohui_phone;
	EditText zhaohui_yanzhengm;
	/**
	 * Code from the last send response. It stays empty until a response arrives, and an empty
	 * typed code is rejected before the comparison, so nothing can match before then.
	 */
	private String mVertiCode = "";
	private String mVertiMsg = "";
	/**
	 * Trimmed number the last code was sent for. If the user edits the number afterwards,
	 * checkVertiCode fails.
	 */
	private String mVertiTel = "";
	private TimeCount time;

	ImageView iv_back;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.zhaohui_yanzheng:// 验证
			if (checkInput()) {
				// The timer starts right after the request is queued, not when it answers, so the
				// button locks even if the send fails.
				sendVertiCode(zhaohui_phone.getEditableText().toString().trim());
				time.start();
			}
			break;
		case R.id.zhaohui_ok:// 绑定
			// Short-circuit: the code is only checked once the number is valid, so at most one
			// prompt appears.
			if (checkInput() && checkVertiCode()) {
				bindPhone(zhaohui_phone.getEditableText().toString()
						.trim());
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected int layoutId() {

		return R.layout.bangdingsj;
	}

	@Override
	protected void initData() {
		// Sixty seconds in total with a tick each second. time must exist before the first verify
		// click, because onClick calls time.start().
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		zhaohui_yanzheng = (TextView) findViewById(R.id.zhaohui_yanzheng);
		zhaohui_yanzheng.setOnClickListener(this);
		zhaohui_ok = (RelativeLayout) findViewById(R.id.zhaohui_ok);
		zhaohui_ok.setOnClickListener(this);

		zhaohui_phone = (EditText) findViewById(R.id.zhaohui_phone);
		zhaohui_yanzhengm = (EditText) findViewById(R.id.zhaohui_yanzhengm);

	}

	@Override
	protected void userCall() {

	}

	/**
	 * 发送验证码
	 */

	private void sendVertiCode(final String tel) {
		Log.i("Yanzi", "sendVertiCode, tel = " + tel);
		String url = String.format(
				"http://api.example/Api/mobile_user_message?access_token=%s",
				Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						destroyDialog();
						Log.i("Yanzi", "sendVertiCode response received");
						JSONObject obj = null;
						try {
							obj = new JSONObject(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// If the body is not JSON, the stored code, number and message stay as
						// they were, and the toast repeats the previous message.
						if (obj != null) {
							mVertiCode = obj.optString("code", "");
							mVertiTel = tel;

							mVertiMsg = obj.optString("errmsg", "");
						}
						ToastUtil.show(mContext, mVertiMsg);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						destroyDialog();
						Log.i("Yanzi", "error = " + error.getMessage());
					}
				});
		// The loading dialog shown here is closed by destroyDialog in both callbacks.
		showLoading();
		getRequestQueue().add(request);
	}

	/**
	 * 绑定手机号
	 */
	private void bindPhone(String tel) {
		Log.i("Yanzi", "sendVertiCode, tel = " + tel);
		String url = String.format(
				"http://api.example/Api/mobile_userinfo_update?access_token=%s",
				Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);
		params.put("mobile", tel);
		params.put("type", "setMobile");
		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						destroyDialog();
						Log.i("Yanzi", "response = " + json);
						JSONObject obj = null;
						try {
							obj = new JSONObject(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Any parseable response closes the screen. Its errmsg is kept in
						// mVertiCode only for the toast below.
						if (obj != null) {
							mVertiCode = obj.optString("errmsg", "");
							finish();
						}
						ToastUtil.show(mContext, mVertiCode);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						destroyDialog();
						Log.i("Yanzi", "error = " + error.getMessage());
					}
				});
		showLoading();
		getRequestQueue().add(request);
	}

	private void goToMyActivity() {
		Intent intent = new Intent(this, MyActivity.class);
		intent.putExtra("TEL", zhaohui_phone.getEditableText().toString());
		startActivity(intent);
		finish();

	}

	private boolean checkInput() {
		boolean bRet = false;
		String tel = zhaohui_phone.getEditableText().toString();
		if (TextUtils.isEmpty(tel)) {
			ToastUtil.show(mContext, "请输入手机号");
		} else if (!Utils.getInstance().isMobileNO(tel)) {
			ToastUtil.show(mContext, "请输入正确的手机号");
		} else {
			bRet = true;
		}

		return bRet;
	}

	private boolean checkVertiCode() {
		boolean bRet = false;
		String vertiCode = zhaohui_yanzhengm.getEditableText().toString();
		if (TextUtils.isEmpty(vertiCode)) {
			ToastUtil.show(mContext, "请输入验证码");
		} else if (!vertiCode.equals(mVertiCode)
				|| !zhaohui_phone.getEditableText().toString().trim().equals(mVertiTel)) {
			ToastUtil.show(mContext, "验证码错误");
			// Clears the rejected code so the user types it again.
			zhaohui_yanzhengm.setText("");
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 定时器类
	 * 
	 */

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the countdown ends the button is clickable again, so a new code can be
			// requested.
			zhaohui_yanzheng.setText("重新验证");
			zhaohui_yanzheng.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			zhaohui_yanzheng.setClickable(false);
			// Whole seconds by truncating division: 45300 ms left shows 45.
			zhaohui_yanzheng.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}

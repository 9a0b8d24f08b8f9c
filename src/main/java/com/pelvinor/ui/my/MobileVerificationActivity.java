/*
 * Verifies a phone number by SMS code before a password reset. The verify button posts the number
 * with verify=user_exist to the message endpoint and stores the returned code and number. The
 * submit button opens NewPasswordActivity with the number and closes this screen, but only once
 * the typed code and current number match those stored values. A TimeCount started on each send
 * locks the verify button for sixty seconds. A separate row opens the dialer with a fixed service
 * number.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerificationActivity extends BaseActivity {
	LinearLayout kehu_phone1;
	TextView mobile_yanzheng;
	RelativeLayout mobile_regeister;
	EditText mobile_phone;
	EditText mobile_password;
	TextView kehu_phonete1;
	private TimeCount time;

	/**
	 * Filled only by a send response. It stays empty until then, and empty input is rejected
	 * before the comparison.
	 */
	private String mVertiCode = "";
	private String mVertiMsg = "";
	/**
	 * Trimmed number the code was requested for. A later edit to the number makes checkVertiCode
	 * fail.
	 */
	private String mVertiTel = "";
	ImageView iv_back;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.mobile_yanzheng:// 验证
			if (checkInput()) {
				sendVertiCode(mobile_phone.getEditableText().toString().trim());
				// Starts the lock as soon as the request is queued, whatever the response turns
				// out to be.
				time.start();
			}
			break;
		case R.id.kehu_phone1:
			dialServicePhone();
			break;

		case R.id.mobile_regeister:// 修改
			// The code is checked only after the number passes, so at most one toast appears.
			if (checkInput() && checkVertiCode()) {
				goToNewPasswordActivity();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected int layoutId() {

		return R.layout.mobile_verification;
	}

	@Override
	protected void initData() {
		// Sixty seconds at one-second ticks. time must exist before the first verify click.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mobile_yanzheng = (TextView) findViewById(R.id.mobile_yanzheng);
		mobile_yanzheng.setOnClickListener(this);
		mobile_regeister = (RelativeLayout) findViewById(R.id.mobile_regeister);
		mobile_regeister.setOnClickListener(this);

		mobile_phone = (EditText) findViewById(R.id.mobile_phone);
		mobile_password = (EditText) findViewById(R.id.mobile_password);
		kehu_phone1 = (LinearLayout) findViewById(R.id.kehu_phone1);
		kehu_phone1.setOnClickListener(this);
		kehu_phonete1 = (TextView) findViewById(R.id.kehu_phonete1);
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
		// Unlike the send in BindingPhoneActivity, this request also carries verify=user_exist.
		params.put("verify", "user_exist");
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
						// A body that is not JSON leaves the stored values unchanged, so the toast
						// repeats the last message.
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
		showLoading();
		getRequestQueue().add(request);
	}

	private void goToNewPasswordActivity() {
		Intent intent = new Intent(this, NewPasswordActivity.class);
		// The extra carries the untrimmed field text, while mVertiTel holds the trimmed one.
		intent.putExtra("TEL", mobile_phone.getEditableText().toString());
		startActivity(intent);
		finish();
	}

	private void dialServicePhone() {

		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:4000000000"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private boolean checkInput() {
		boolean bRet = false;
		String tel = mobile_phone.getEditableText().toString();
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
		String vertiCode = mobile_password.getEditableText().toString();
		if (TextUtils.isEmpty(vertiCode)) {
			ToastUtil.show(mContext, "请输入验证码");
		} else if (!vertiCode.equals(mVertiCode)
				|| !mobile_phone.getEditableText().toString().trim().equals(mVertiTel)) {
			ToastUtil.show(mContext, "验证码错误");
			mobile_password.setText("");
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
			// Re-enables the button once the sixty seconds are up.
			mobile_yanzheng.setText("重新验证");
			mobile_yanzheng.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mobile_yanzheng.setClickable(false);
			// Truncating division: 30999 ms left shows 30.
			mobile_yanzheng.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}

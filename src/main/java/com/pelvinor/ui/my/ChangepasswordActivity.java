/*
 * Changes the logged-in user's password. checkInput requires all three fields to be filled and the
 * two new entries to be equal. editPassword then posts the old and new passwords with the user
 * token to the update endpoint. The response is parsed into BaseInfo. An errcode of "ok" clears
 * the stored user token and returns to WXEntryActivity; otherwise the screen stays open.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.pelvinor.model.BaseInfo;
import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

public class ChangepasswordActivity extends BaseActivity {
	LinearLayout zhanghu_nicheng;
	LinearLayout zhanghu_mima;
	EditText et_old_pswd;
	EditText et_new_pswd0;
	EditText et_new_pswd1;
	RelativeLayout layout_ok;
	ImageView iv_back;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.layout_ok:
			if (checkInput()) {
				// Only the first new-password field is sent. The second one serves only the match
				// check.
				editPassword(et_old_pswd.getEditableText().toString().trim(),
						et_new_pswd0.getEditableText().toString().trim());

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected int layoutId() {

		return R.layout.xiugaimima;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_old_pswd = (EditText) findViewById(R.id.et_old_pswd);
		et_new_pswd0 = (EditText) findViewById(R.id.et_new_pswd0);
		et_new_pswd1 = (EditText) findViewById(R.id.et_new_pswd1);
		layout_ok = (RelativeLayout) findViewById(R.id.layout_ok);
		layout_ok.setOnClickListener(this);
	}

	@Override
	protected void userCall() {

	}

	/**
	 * 检验输入项
	 */
	private boolean checkInput() {
		boolean bRet = false;
		String oldPswd = et_old_pswd.getEditableText().toString();
		String newPswd0 = et_new_pswd0.getEditableText().toString();
		String newPswd1 = et_new_pswd1.getEditableText().toString();

		if (TextUtils.isEmpty(oldPswd) || TextUtils.isEmpty(newPswd0)
				|| TextUtils.isEmpty(newPswd1)) {
			ToastUtil.show(mContext, "输入不能为空");
		} else if (!Utils.getInstance().equals(newPswd0, newPswd1)) {
			ToastUtil.show(mContext, "两次输入的密码不一致");
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 修改密码
	 * 
	 */
	private void editPassword(String oldPswd, String newPswd) {
		String url = String.format(
				"https://api.example/Api/mobile_userinfo_update?access_token=%s",
				Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);
		params.put("type", "editPwd");
		params.put("oldpassword", oldPswd);
		params.put("newpassword", newPswd);

		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						destroyDialog();
						ToastUtil.show(mContext, json);
						Gson gson = new Gson();
						BaseInfo info = null;
						try {
							// Gson returns null for empty input and throws on malformed JSON. Both
							// cases end in the null branch below.
							info = gson.fromJson(json, BaseInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (info == null) {
							ToastUtil.show(mContext, "json解析错误");
						} else if ("ok".equals(info.getErrcode())) {
							ToastUtil.show(mContext, info.getErrmsg());
							logoutToLoginActivity();
						} else {
							ToastUtil.show(mContext, json);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only closes the loading dialog; no message is shown.
						destroyDialog();
					}
				});
		showLoading();
		getRequestQueue().add(request);
	}

	/**
	 * 退出登录，返回第一个Activity
	 */
	private void logoutToLoginActivity() {
		// Clearing both the in-memory token and its stored copy means the next session starts
		// without a user token.
		Constant.mUToken = "";
		PreferenceUtil.putPreference(mContext, "_UToken", Constant.mUToken);
		Intent intent = new Intent(this, WXEntryActivity.class);
		startActivity(intent);
		finish();
	}
}

/*
 * Edits the user's nickname. The OK button rejects an empty field and otherwise posts the
 * nickname, type and user token to the update endpoint. On an errcode of "ok", the new nickname is
 * saved to preferences and AccountcenterActivity is started in place of this screen. Any other
 * parsed or unparsed response only shows a toast. The back button also starts
 * AccountcenterActivity rather than just finishing.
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
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

public class ModifyNickNameActivity extends BaseActivity {
	LinearLayout zhanghu_nicheng;
	EditText et_username;
	RelativeLayout layout_ok;
	ImageView iv_back;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			backToAccountcenterActivity();
			break;
		case R.id.layout_ok:
			String nickname = et_username.getEditableText().toString();
			// The text is not trimmed, so a name made only of spaces passes this check and is sent
			// as is.
			if (TextUtils.isEmpty(nickname)) {
				ToastUtil.show(mContext, "昵称不能为空");
			} else {
				modifyNickName(nickname);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected int layoutId() {

		return R.layout.xiugaiyhm;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		layout_ok = (RelativeLayout) findViewById(R.id.layout_ok);
		layout_ok.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.et_username);
		// Clicks on the field itself reach onClick and fall into default, doing nothing.
		et_username.setOnClickListener(this);

	}

	@Override
	protected void userCall() {

	}

	/**
	 * 修改昵称
	 */
	private void modifyNickName(final String nickname) {
		String url = String.format(
				"http://api.example/Api/mobile_userinfo_update?access_token=%s",
				Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		params.put("type", "nickname");
		params.put("utoken", Constant.mUToken);

		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						destroyDialog();
						Gson gson = new Gson();
						BaseInfo info = null;
						try {
							info = gson.fromJson(json, BaseInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// Null when Gson cannot parse the body or the body is empty.
						if (info == null) {
							ToastUtil.show(mContext, "解析json错误");
						} else if ("ok".equals(info.getErrcode())) {
							ToastUtil.show(mContext, info.getErrmsg());
							// Saved only on success, so a rejected nickname never replaces the
							// stored one.
							PreferenceUtil.putPreference(mContext, "_NickName",
									nickname);
							goToAccountcenterActivity();
						} else {
							ToastUtil.show(mContext, info.getErrmsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						destroyDialog();
					}
				});
		showLoading();
		getRequestQueue().add(request);
	}

	/**
	 * 跳转 到AccountcenterActivity
	 */
	private void goToAccountcenterActivity() {
		Intent intent = new Intent(this, AccountcenterActivity.class);
		startActivity(intent);
		// Finishing here keeps this editor off the back stack behind the new account screen.
		finish();
	}

	private void backToAccountcenterActivity() {
		Intent intent = new Intent(this, AccountcenterActivity.class);
		startActivity(intent);
		finish();
	}
}

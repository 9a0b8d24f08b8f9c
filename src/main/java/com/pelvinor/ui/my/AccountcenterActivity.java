/*
 * Runs the account-settings screen: each row opens a screen for nickname, phone binding, password
 * or shipping address, and the logout row clears the token and closes. onResume redraws the
 * nickname and phone from preferences, so values changed in those child screens appear on return.
 * After logout here, MyActivity sees the empty Constant.mUToken in its own onResume and switches
 * to the logged-out panel.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.ShopAddressActivity;
import com.pelvinor.util.PreferenceUtil;

/**
 * 账户中心
 */
public class AccountcenterActivity extends BaseActivity {

	ImageView iv_back;
	LinearLayout zhanghu_nicheng, zhanghu_phone, zhanghu_mima, zhanghu_shouhuo;
	TextView nicheng_xiugai, number_binding;
	TextView zhanghu_tuichu;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.zhanghu_nicheng:
			startActivity(new Intent(this, ModifyNickNameActivity.class));
			break;
		case R.id.zhanghu_phone:
			startActivity(new Intent(this, BindingPhoneActivity.class));
			break;
		case R.id.zhanghu_mima:
			startActivity(new Intent(this, ChangepasswordActivity.class));
			break;
		case R.id.zhanghu_shouhuo:
			startActivity(new Intent(this, ShopAddressActivity.class));
			break;
		case R.id.zhanghu_tuichu:
			// Clears the same keys as MyActivity's logout; nickname, avatar and phone preferences
			// are kept.
			Constant.mUToken = "";
			PreferenceUtil.putPreference(mContext, "_UToken", "");
			PreferenceUtil.putPreference(mContext, "_u_id", "");
			PreferenceUtil.putPreference(mContext, "_j_id", "");
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.zhanghu;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		zhanghu_nicheng = (LinearLayout) findViewById(R.id.zhanghu_nicheng);
		zhanghu_nicheng.setOnClickListener(this);
		nicheng_xiugai = (TextView) findViewById(R.id.nicheng_xiugai);

		zhanghu_phone = (LinearLayout) findViewById(R.id.zhanghu_phone);
		zhanghu_phone.setOnClickListener(this);
		number_binding = (TextView) findViewById(R.id.number_binding);

		zhanghu_mima = (LinearLayout) findViewById(R.id.zhanghu_mima);
		zhanghu_mima.setOnClickListener(this);

		zhanghu_shouhuo = (LinearLayout) findViewById(R.id.zhanghu_shouhuo);
		zhanghu_shouhuo.setOnClickListener(this);

		zhanghu_tuichu = (TextView) findViewById(R.id.zhanghu_tuichu);
		zhanghu_tuichu.setOnClickListener(this);
	}

	@Override
	protected void userCall() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every return from a child screen rather than once in initUI, so an edited
		// nickname appears without reopening the screen.
		nicheng_xiugai.setText(PreferenceUtil.getPreference(mContext, "_NickName"));
		String phone = PreferenceUtil.getPreference(mContext, "_PHONE");
		// When no phone is stored, the label keeps its layout text instead of being blanked.
		if (!TextUtils.isEmpty(phone)) {
			number_binding.setText(phone);
		}
	}
}

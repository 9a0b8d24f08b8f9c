/*
 * Drives the personal-center tab, which shows either a logged-out panel or a logged-in panel with
 * name, avatar and three counters, chosen by whether Constant.mUToken is empty. When logged in,
 * getUserInfo posts the token through Volley, caches the returned profile in preferences and fills
 * the counters. LoginReceiver, registered in userCall, only raises mIsNeedUpdate, and onResume
 * consumes that flag by rerunning userCall, so changes made on other screens show up when the tab
 * comes back. initUI must bind the views before userCall, onResume or either show method runs,
 * because those use the view fields directly.
 */
package com.pelvinor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pelvinor.model.UserModel;
import com.android.pelvinor.service.DownloadApk;
import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.my.AccountcenterActivity;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心（第四个标签）
 */
public class MyActivity extends BaseActivity {

	/**
	 * Set in initUI and cleared in onDestroy only while it still points to the destroyed instance,
	 * so getInstance returns null before the first initUI and after destruction.
	 */
	private static MyActivity mInstance = null;

	/**
	 * Request code passed to the login screen when the logged-out panel is tapped.
	 */
	public static final int REQUEST_CODE_LOGIN = 0;
	/** 登录变化的action */
	public final static String LOGIN_ACTION = "_login_change";
	/** 注册登录变化广播接收器 */
	LoginReceiver mLoginReceiver = null;

	/**
	 * Raised by LoginReceiver and cleared in onResume; while true, the next resume refetches the
	 * profile instead of only redrawing from cached preferences.
	 */
	private boolean mIsNeedUpdate = false;

	LinearLayout layout_unlogin, layout_logined;
	ImageView iv_head;
	TextView tv_name;
	TextView wodeyue, wodejuanbao, wodejifen;
	RelativeLayout my_banben;
	TextView v_banben;
	TextView my_tuichu;

	public static MyActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_unlogin:
			WXEntryActivity.goToLoginActivity(this, REQUEST_CODE_LOGIN);
			break;
		case R.id.layout_logined:
			startActivity(new Intent(this, AccountcenterActivity.class));
			break;
		case R.id.my_banben:
			// 对话框要挂在标签页的父界面上
			DownloadApk.mContext = getParent() != null ? getParent() : this;
			// DownloadApk.mContext is a static field that is set just before the service starts;
			// outside a tab host getParent() is null, so this activity is used instead.
			startService(new Intent(this, DownloadApk.class));
			break;
		case R.id.my_tuichu:
			// Logout clears the in-memory token, the stored token and both ids; nickname, avatar
			// and phone stay in preferences until a later getUserInfo reply that carries a name
			// overwrites them.
			Constant.mUToken = "";
			PreferenceUtil.putPreference(mContext, "_UToken", "");
			PreferenceUtil.putPreference(mContext, "_u_id", "");
			PreferenceUtil.putPreference(mContext, "_j_id", "");
			showUnLogin();
			break;

		default:
			break;
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_my;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {
		mInstance = this;

		layout_unlogin = (LinearLayout) findViewById(R.id.layout_unlogin);
		layout_unlogin.setOnClickListener(this);
		layout_logined = (LinearLayout) findViewById(R.id.layout_logined);
		layout_logined.setOnClickListener(this);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);

		wodeyue = (TextView) findViewById(R.id.wodeyue);
		wodejuanbao = (TextView) findViewById(R.id.wodejuanbao);
		wodejifen = (TextView) findViewById(R.id.wodejifen);

		my_banben = (RelativeLayout) findViewById(R.id.my_banben);
		my_banben.setOnClickListener(this);
		v_banben = (TextView) findViewById(R.id.v_banben);
		my_tuichu = (TextView) findViewById(R.id.my_tuichu);
		my_tuichu.setOnClickListener(this);

		// Shows the installed versionName; a NameNotFoundException for the app's own package is
		// only printed, and the label keeps its layout text.
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			v_banben.setText(packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void userCall() {
		// Without a token, only the logged-out panel is shown and no request is sent; with one,
		// the cached profile is drawn at once and then refreshed from the server.
		if (TextUtils.isEmpty(Constant.mUToken)) {
			showUnLogin();
		} else {
			showLogined();
			getUserInfo();
		}

		// Called on every userCall, including reruns from onResume; the null check inside keeps
		// registration to one per instance.
		regeisterLoginReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 在其他界面登录、注册或退出之后，需要更新
		if (mIsNeedUpdate) {
			// A pending login change triggers a full refresh with a network request; otherwise the
			// panels are only redrawn from the token and cached preferences, with no request.
			mIsNeedUpdate = false;
			userCall();
		} else if (TextUtils.isEmpty(Constant.mUToken)) {
			showUnLogin();
		} else {
			showLogined();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver stays registered while the activity is paused, which lets a change made on
		// another screen still set the flag; it is unregistered only here.
		super.onDestroy();
		stopLoginReceiver();
		// If an older instance is destroyed after a newer one has run initUI, this check keeps it
		// from clearing the newer reference.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	/**
	 * Resets all three counters to "0" so figures from the last account don't stay on screen after
	 * logout.
	 */
	private void showUnLogin() {
		layout_unlogin.setVisibility(View.VISIBLE);
		layout_logined.setVisibility(View.GONE);
		my_tuichu.setVisibility(View.GONE);
		wodeyue.setText("0");
		wodejuanbao.setText("0");
		wodejifen.setText("0");
	}

	/**
	 * Draws only from cached preferences; the avatar is loaded only when a URL is stored, so an
	 * empty value leaves whatever image the view already shows.
	 */
	private void showLogined() {
		layout_unlogin.setVisibility(View.GONE);
		layout_logined.setVisibility(View.VISIBLE);
		my_tuichu.setVisibility(View.VISIBLE);
		tv_name.setText(PreferenceUtil.getPreference(mContext, "_NickName"));
		String avatar = PreferenceUtil.getPreference(mContext, "_Avatar");
		if (!TextUtils.isEmpty(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, iv_head);
		}
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {

		// The access token travels in the query string, while the user token goes in the POST body
		// that StringRequestPost builds.
		String url = String.format("http://h.app-server.example/Api/mobile_userinfo?access_token=%s", Constant.mAcessToken);

		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);

		StringRequestPost request = new StringRequestPost(url, params,
			new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {

					Gson gson = new Gson();
					// Gson returns null for an empty body, which the check below treats as no
					// data.
					UserModel user = gson.fromJson(response, UserModel.class);

					if (null != user) {
						String nickname = user.getM_nickname();
						// The username replaces an empty nickname; the profile is cached only when
						// one of the two is non-empty, so a reply without a name leaves the old
						// cache intact. The avatar URL is stored under both _Avatar and
						// _flu_avatar.
						if (TextUtils.isEmpty(nickname)) {
							nickname = user.getM_username();
						}
						if (!TextUtils.isEmpty(nickname)) {
							PreferenceUtil.putPreference(mContext, "_NickName", nickname);
							PreferenceUtil.putPreference(mContext, "_u_id", user.getM_uid());
							PreferenceUtil.putPreference(mContext, "_j_id", user.getM_jid());
							PreferenceUtil.putPreference(mContext, "_Avatar", user.getM_avatar());
							PreferenceUtil.putPreference(mContext, "_PHONE", user.getM_phone());
							PreferenceUtil.putPreference(mContext, "_flu_avatar", user.getM_avatar());
						}

						//更新视图
						if (!TextUtils.isEmpty(Constant.mUToken)) {
							// The token is checked again because a logout may happen while the
							// request is in flight; in that case the reply doesn't bring back the
							// logged-in panel.
							showLogined();
							wodeyue.setText(user.getU_balance());
							wodejuanbao.setText(user.getU_voucher_number());
							wodejifen.setText(user.getU_integral());
						}
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// getMessage() can be null, which then appears as the text "null" in the
					// toast.
					ToastUtil.show(mContext, "请求失败，" + error.getMessage());
				}
			});
		// The request is queued asynchronously and both listeners run later, so this method
		// returns before any view changes.
		getRequestQueue().add(request);
	}

	private void regeisterLoginReceiver() {
		// 已注册过则不再重复注册
		if (mLoginReceiver != null) {
			return;
		}
		mLoginReceiver = new LoginReceiver();
		IntentFilter intentFilter = new IntentFilter(LOGIN_ACTION);
		registerReceiver(mLoginReceiver, intentFilter);
	}

	private void stopLoginReceiver() {
		if (mLoginReceiver != null) {
			unregisterReceiver(mLoginReceiver);
			mLoginReceiver = null;
		}
	}

	/**
	 * 登录变更的广播接收器
	 */
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only sets the flag; the refresh waits for onResume, so no request or view update
			// happens while another screen is in front.
			mIsNeedUpdate = true;
		}
	}
}

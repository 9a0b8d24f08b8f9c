/*
 * Login screen that signs a user in with a username and password or through QQ, Weibo or WeChat,
 * then either returns to its caller or opens a back URL. Password login posts to mobile_login and
 * handles the reply itself. The QQ flow reports back through onThirdLoginSuccess, and WeiBoLogin
 * and WeiXinLogin are also given this activity. WeChat results arrive as intents that handleIntent
 * dispatches to onResp, where the auth code is handed to WeiXinLogin. Once a utoken is stored in
 * Constant.mUToken, a non-empty back URL opens in SecondLevelPageActivity; otherwise the activity
 * finishes with RESULT_OK.
 */
package com.android.pelvinor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.pelvinor.thirdlogin.LoginInterface;
import com.android.pelvinor.thirdlogin.QQLogin;
import com.android.pelvinor.thirdlogin.WeiBoLogin;
import com.android.pelvinor.thirdlogin.WeiXinLogin;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.pelvinor36.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.ui.my.MobileVerificationActivity;
import com.pelvinor.ui.my.RegeisterActivity;
import com.pelvinor.util.NetUtil;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页，支持用户名或手机号加密码登录，以及QQ、微信、新浪第三方登录。
 */
public class WXEntryActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler, LoginInterface {

	/**
	 * Intent extra key. When the extra is non-empty, a successful login opens that link instead of
	 * finishing with RESULT_OK.
	 */
	public static final String BACK_URL = "_back_url";

	ImageView iv_back;
	LinearLayout layout_regeister, layout_forgetpassword;
	RelativeLayout layout_login, layoutThird;
	EditText et_tel, et_pswd;
	private LinearLayout use_qq, use_weixin, use_sina, qq_logout;

	private IWXAPI api;
	private String mBackUrl = "";
	private WeiBoLogin weiboLogin;

	/**
	 * Assigned only in userCall. The QQ click cases use qqLogin's own mTencent, not this field.
	 */
	Tencent mTencent = null;
	private QQLogin qqLogin;

	@Override
	protected int layoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initData() {
		final Intent intent = getIntent();
		// Without the extra, mBackUrl stays empty and logins end in finishLogin.
		if (intent.hasExtra(BACK_URL)) {
			mBackUrl = intent.getStringExtra(BACK_URL);
		}
	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(com.android.pelvinor36.R.id.iv_back);
		iv_back.setOnClickListener(this);

		layout_regeister = (LinearLayout) findViewById(com.android.pelvinor36.R.id.layout_regeister);
		layout_regeister.setOnClickListener(this);

		layout_forgetpassword = (LinearLayout) findViewById(com.android.pelvinor36.R.id.layout_forgetpassword);
		layout_forgetpassword.setOnClickListener(this);

		layout_login = (RelativeLayout) findViewById(com.android.pelvinor36.R.id.layout_login);
		layout_login.setOnClickListener(this);

		// 三方登录
		layoutThird = (RelativeLayout) findViewById(com.android.pelvinor36.R.id.layout_third_oauth);
		use_qq = (LinearLayout) findViewById(com.android.pelvinor36.R.id.use_qq);
		use_qq.setOnClickListener(this);
		use_weixin = (LinearLayout) findViewById(com.android.pelvinor36.R.id.use_weixin);
		use_weixin.setOnClickListener(this);
		use_sina = (LinearLayout) findViewById(com.android.pelvinor36.R.id.use_sina);
		use_sina.setOnClickListener(this);

		qq_logout = (LinearLayout) findViewById(com.android.pelvinor36.R.id.qq_logout);
		qq_logout.setOnClickListener(this);

		et_tel = (EditText) findViewById(com.android.pelvinor36.R.id.et_tel);
		et_pswd = (EditText) findViewById(com.android.pelvinor36.R.id.et_pswd);

		// QQ 登录
		qqLogin = new QQLogin(getApplicationContext(), this);

		// Sina登录
		weiboLogin = new WeiBoLogin(this, this);

		// 微信登录
		api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		// Passing the launch intent means a WeChat callback that started this activity reaches
		// onReq or onResp. onNewIntent covers the case where the activity is reused.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回按键
		case com.android.pelvinor36.R.id.iv_back:
			finish();
			break;

		// 登录
		case com.android.pelvinor36.R.id.layout_login:
			// checkPswdInput shows a toast and returns false if either field is empty, so no
			// request is sent.
			if (checkPswdInput()) {
				String ip = NetUtil.getLocalIpAddress();

				// The field texts are sent untrimmed. The ucode comes from Utils and the ip from
				// NetUtil.
				login(et_tel.getEditableText().toString(), et_pswd.getEditableText().toString(), Utils.getInstance().getRandamUcode(), ip);
			}
			break;

		// 注册
		case com.android.pelvinor36.R.id.layout_regeister:
			goToRegeisterActivity();
			break;

		// 忘记密码
		case com.android.pelvinor36.R.id.layout_forgetpassword:
			goToForgetpasswordActivity();
			break;

		// 微信登录
		case com.android.pelvinor36.R.id.use_weixin:
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			// This only starts WeChat authorisation. The result arrives later through onResp
			// carrying a one-time code.
			api.sendReq(req);
			break;
		// QQ登录
		case com.android.pelvinor36.R.id.use_qq:
			// Login starts only when there is no valid QQ session; with a valid session the click
			// does nothing. qqLogin receives the callbacks and eventually calls
			// onThirdLoginSuccess here.
			if (!qqLogin.mTencent.isSessionValid()) {
				qqLogin.mTencent.login(this, "all", qqLogin);
			}
			break;
		// SINA登录
		case com.android.pelvinor36.R.id.use_sina:
			// Uses the static mSsoHandler on WeiBoLogin with the weiboLogin instance as the
			// listener.
			WeiBoLogin.mSsoHandler.authorizeWeb(weiboLogin);
			break;

		// QQ登出
		case com.android.pelvinor36.R.id.qq_logout:
			// Logs out only while a QQ session is valid.
			if (qqLogin.mTencent.isSessionValid()) {
				qqLogin.mTencent.logout(this);
			}
			break;

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent rather than the original
		// launch one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("ToBin", "onReq...");
		// Every request type is only logged and ignored.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			break;
		default:
			break;
		}
	}

	@Override
	protected void userCall() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
	}

	/**
	 * finish removes the login screen, so going back from registration does not return here.
	 */
	private void goToRegeisterActivity() {
		Intent intent = new Intent(WXEntryActivity.this, RegeisterActivity.class);
		startActivity(intent);
		finish();
	}

	private void goToForgetpasswordActivity() {
		Intent intent = new Intent(WXEntryActivity.this, MobileVerificationActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns true only when both fields are non-empty; a field that contains only spaces still
	 * passes.
	 */
	private boolean checkPswdInput() {
		String tel = et_tel.getEditableText().toString();
		String pswd = et_pswd.getEditableText().toString();
		if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(pswd)) {
			return true;
		} else {
			ToastUtil.show(mContext, "用户名或密码不能为空");
		}
		return false;
	}

	/**
	 * Sends the password login. On success it stores the token exactly as LoginUtil does, but it
	 * navigates here instead of calling a listener. An unparsable reply dismisses the dialog and
	 * returns silently.
	 */
	private void login(String username, String password, String ucode, String ip) {
		String urlFormat = "https://api.example/Api/mobile_login?access_token=%s";
		String url = String.format(urlFormat, Constant.mAcessToken);

		Log.i("Tobin", "login request");

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("ucode", ucode);
		params.put("ip", ip);
		params.put("jid", "36");

		StringRequestPost stringRequestPost = new StringRequestPost(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				destroyDialog();
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (obj == null) {
					return;
				}
				String utoken = obj.optString("utoken", "");

				// An empty or missing utoken means failure, and the server's errmsg is appended to
				// the toast.
				if (TextUtils.isEmpty(utoken)) {
					String error = obj.optString("errmsg", "");
					ToastUtil.show(mContext, "登录失败," + error);
				} else {
					Constant.mUToken = utoken;
					Log.i("Tobin", "utoken received");
					// Later requests read the token from Constant.mUToken, and the preference copy
					// with its epoch-millisecond time keeps it available after a restart.
					PreferenceUtil.putPreference(mContext, "_UToken", Constant.mUToken);
					long time = System.currentTimeMillis();// 当前时间
					PreferenceUtil.putPreference(mContext, "_last_utoken_time", Long.toString(time));
					ToastUtil.show(mContext, "登录成功");
					if (!TextUtils.isEmpty(mBackUrl)) {
						goToWebViewActivity();
					} else {
						finishLogin();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				destroyDialog();
				ToastUtil.show(mContext, "登录失败," + error.getMessage());
			}
		});
		// The loading dialog is shown before the request is queued, so both callbacks'
		// destroyDialog calls have a dialog to close.
		showLoading();
		getRequestQueue().add(stringRequestPost);
	}

	private void finishLogin() {
		// If a MyActivity instance exists, its user info is refreshed so it shows the new login.
		if (MyActivity.getInstance() != null) {
			MyActivity.getInstance().getUserInfo();
		}
		// RESULT_OK tells a caller that used goToLoginActivity that login succeeded.
		setResult(RESULT_OK);
		this.finish();
	}

	private void goToWebViewActivity() {
		if (!TextUtils.isEmpty(mBackUrl)) {
			// The back URL and token are inserted as path segments without encoding. For example,
			// mBackUrl "news" and utoken "abc" give .../linkurl/news/utoken/abc.html.
			String urlFormat = "https://api.example/Api/appToView/linkurl/%s/utoken/%s.html";
			String url = String.format(urlFormat, mBackUrl, Constant.mUToken);
			Log.i("Tobin", "open back url");

			Intent intent = new Intent(WXEntryActivity.this, SecondLevelPageActivity.class);
			intent.putExtra("LINK", url);
			startActivity(intent);
			// Finishing without setResult gives a caller waiting for a result RESULT_CANCELED,
			// even though login succeeded.
			finish();
		}
	}

	// ///////////////////////////////下面是微信登录的处理///////////////////////////////////////////////////

	@Override
	public void onResp(BaseResp resp) {
		// Only auth responses are handled. Any other response type finishes the activity, and auth
		// error codes other than the three listed show nothing.
		int toastTextId = 0;

		int type = resp.getType();
		Log.i("ToBin", "onResp, type = " + type);
		switch (type) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			// 授权
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				toastTextId = com.android.pelvinor36.R.string.auth_success;

				// The cast holds because this branch is reached only for COMMAND_SENDAUTH.
				String code = ((SendAuth.Resp) resp).code; // 授权成功后的CODE
				Log.i("ToBin", "onResp, code received");
				// The one-time code is handed to a new WeiXinLogin that is given this activity.
				new WeiXinLogin(this, this).getWeiXinInfo(code);

				Toast.makeText(this, toastTextId, Toast.LENGTH_SHORT).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				toastTextId = com.android.pelvinor36.R.string.auth_cancel;
				Toast.makeText(this, toastTextId, Toast.LENGTH_SHORT).show();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				toastTextId = com.android.pelvinor36.R.string.auth_failure;
				Toast.makeText(this, toastTextId, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			break;
		default:
			finish();
			break;

		}
	}

	@Override
	public void onThirdLoginSuccess(int type, String utoken) {
		ToastUtil.show(mContext, "登陆成功");
		if (!TextUtils.isEmpty(mBackUrl)) {
			goToWebViewActivity();
		} else {
			finishLogin();
		}
	}

	@Override
	public void onThirdLoginError(int type, String msg) {

	}

	/**
	 * Starts the screen for a result. RESULT_OK comes only from finishLogin.
	 */
	public static void goToLoginActivity(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, WXEntryActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

}

/*
 * Hosts the add screen. It offers share, scan and close actions, and opens a share sheet that
 * posts a promotional link to WeChat, QQ, Qzone or Weibo. At creation it sets up every share SDK
 * and starts an asynchronous request whose reply may replace the static link, title and image that
 * the share sheet sends. Weibo share results come back through onNewIntent, or through onCreate
 * after a restore, and reach onResponse. Closing the screen by the close icon or the back key
 * returns to MainActivity with the same bottom-to-top animation.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pelvinor.share.ShareController;
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.pelvinor.thirdlogin.AccessTokenKeeper;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.MD5;
import com.pelvinor.util.MainUtils;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.volley.StringRequestGet;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ShowToast", "SimpleDateFormat" })
public class TianjiaActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response{
	// Request code that onActivityResult matches before it hands a picked or captured file to
	// mUploadMessage.
	private  final static int FILECHOOSER_RESULTCODE=1 ;

	private RelativeLayout tianjia;

	ImageView image_qixiao;

	LinearLayout fenxiang, saoma;

	PopupWindow sharePopupWindow = null;
	private LinearLayout pyq, weixin;
	private LinearLayout qq, qq_space, sina;
	private Button shareCancel;
	private IWXAPI weixinAPI = null;
	// The same id both creates the WeChat API object and registers it in initShare.
	private String weixinAppId = "YOUR_WEIXIN_APP_ID";
	private Oauth2AccessToken mAccessToken;

	private TextView mTokenText;

	private IWeiboShareAPI  mWeiboShareAPI = null;

	private AuthInfo mAuthInfo;

	private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	// Passed with REDIRECT_URL into the AuthInfo that initShare builds for Weibo single sign-on.
	public static final String SCOPE = 
		    "email,direct_messages_read,direct_messages_write,"
		    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		    + "follow_app_official_microblog," + "invitation_write";

	private SsoHandler mSsoHandler;
	

	private ShareController shareController;
	
	// Static, so mTencent and these ids are shared by every instance of this activity and outlive
	// any single one.
	public static String tencentAppid = "YOUR_TENCENT_APP_ID";
	public static Tencent mTencent;
	public QQShare mQqShare;
	public QzoneShare mQzoneShare;
	
	private static String weiboAppId = "YOUR_WEIBO_APP_ID";//微博appId
	
	// Defaults that stay in use until a successful getCustomString reply overwrites all three;
	// being static, a later instance starts with the last values fetched.
	public static String customUrl = "http://h.sample-cloud.example/Index/appdown/jid/36/v/1453172909.html";
	public static String customUrlInfo = "示例应用";
	public static String customImg="http://www.sample-cloud.example//Public/Upload/2015-11-16/56498c881b11f.png";
	
	// 文件选择上传
    private ValueCallback<Uri> mUploadMessage;
	// Set by createCameraIntent to the file the camera should write, and read back in
	// onActivityResult when the camera returns no data.
	private String mCameraFilePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tianjia);
		image_qixiao = (ImageView) findViewById(R.id.image_qixiao);

		tianjia = (RelativeLayout) findViewById(R.id.tianjia1);

		fenxiang = (LinearLayout) findViewById(R.id.tianjia_fenxiang);

		saoma = (LinearLayout) findViewById(R.id.tianjia_saoma);

		image_qixiao.setOnClickListener(this);
		fenxiang.setOnClickListener(this);
		saoma.setOnClickListener(this);

		// Only queues a network request; the share fields keep their defaults until the reply
		// arrives, which may be after the user opens the share sheet.
		getCustomString();
		
		initShare();
		
		// The Weibo share API must exist and be registered before either handleWeiboResponse call
		// below or in onNewIntent.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(TianjiaActivity.this, weiboAppId);
		mWeiboShareAPI.registerApp();

		// A non-null bundle means the activity was recreated, for example while Weibo was in
		// front, so the launching intent may carry a pending share result.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this); 
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 微博分享完成后回到本页面时处理其回应
		setIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.tianjia_fenxiang:
				startShareUI(v,customUrlInfo,customUrl,customImg);
				break;
			case R.id.tianjia_saoma:
				intent = new Intent(this, MipcaActivityCapture.class);
				startActivity(intent);
				break;
			// Close icon: starts MainActivity and finishes this one, so this screen does not stay
			// in the back stack; onKeyDown does the same for the back key.
			case R.id.image_qixiao:
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.botton_top, 0);
				break;
			
		
		}
	}
	
	/**
	 * 获取配置的推广链接
	 */
	private void getCustomString() {
		/**
		 * MD5加密
		 */
		String uuid = UUID.randomUUID().toString();
		String md5 = MD5.getMD5String(uuid);

		boolean isFirstLoad = PreferenceUtil.getPreferenceBoolean(getApplicationContext(), "Key_Is_First", true);
		// 非首次启动时读取设备标记
		if (!isFirstLoad) {
			PreferenceUtil.getPreference(getApplicationContext(), "Key_VCID");
		}
		
		// Expiry is the current time in milliseconds plus 150, as text; for a clock of 1000 it is
		// "1150", and the key is the MD5 of Constant.token followed by that text.
		String expiretime = Long.toString(System.currentTimeMillis() + 150L);
		String key = MD5.getMD5String(Constant.token + expiretime);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		params.put("expiretime", expiretime);
		// The three entries are appended to the base URL by UrlParser.getCompleteUrl.
		params.put("jid", 36);
		String url = UrlParser.getCompleteUrl("http://h.sample-cloud.example/Api/ShareData/type/download?", params);
		StringRequestGet stringRequestGet = new StringRequestGet(url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getString throws JSONException when any of the three keys is absent;
							// the catch below then leaves all three share fields unchanged.
							String errorCode = jsonObject.getString("errcode");
							String message = jsonObject.getString("errmsg");
							String data = jsonObject.getString("data");
							// Fields are replaced only when errcode is "0" and data is non-empty;
							// otherwise the current values remain.
							if (errorCode.equals("0")) {
								if(!TextUtils.isEmpty(data)){
								JSONObject dataJO=new JSONObject(data);
								customImg = dataJO.getString("img");
								customUrl = dataJO.getString("linkurl");
								customUrlInfo = dataJO.getString("title");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i("AppLog", "telServerCid---error = " + volleyError.getMessage());
					}
				});
		MyApplication.getInstance();
		// The request runs asynchronously on the application-wide Volley queue, and both listeners
		// are called later.
		MyApplication.getRequestQueue().add(stringRequestGet);
		
	
	}

	public void initShare() {	
		
		//微信
		weixinAPI = WXAPIFactory.createWXAPI(TianjiaActivity.this, weixinAppId,false);
		weixinAPI.registerApp(weixinAppId);
		//QQ
		mTencent = Tencent.createInstance(tencentAppid, getApplicationContext());
		// QQ and Qzone sharing both use the token of the single static Tencent instance created
		// just above.
		mQqShare = new QQShare(TianjiaActivity.this, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(TianjiaActivity.this, mTencent.getQQToken());
			
		//微博
		mAuthInfo = new AuthInfo(TianjiaActivity.this, weiboAppId, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(TianjiaActivity.this, mAuthInfo);
	}

	/**
	 * 开启分享对话框
	 * 
	 * @param v
	 */
	public void startShareUI(View v,  final String shareContent,final String shareUrl,final String imageUrl) {
		//将弹出窗口升至全屏
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// localRect.top is the top of the visible window area, so screen height minus it is the
		// usable height below that edge.
		final Rect localRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		// Dismisses an earlier sheet so that repeated taps replace the window instead of stacking
		// a second one.
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
		}
		View sharePopupView = null;	
		sharePopupView = LayoutInflater.from(TianjiaActivity.this).inflate(R.layout.popup_share, null);
		// 设置0~255整数（255完全不透明，0完全透明）
		sharePopupView.getBackground().setAlpha(255);
		sharePopupView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int offsetPx = MainUtils.Dp2Px(TianjiaActivity.this, 300f);
				// Touches above the panel close the sheet. If Dp2Px returns 900, with a 1920 px
				// screen and top 60, the limit is 1920 - 900 - 60 = 960: a tap at y 500 dismisses,
				// and one at y 1200 does not.
				if (event.getY() < (screenHeight - offsetPx) - localRect.top) {
					sharePopupWindow.dismiss();
				}

				// Returning true consumes every touch on the backdrop, including those that do not
				// dismiss it.
				return true;
			}
		});

		// Full width, and tall enough to cover everything below the visible-frame top; 1920 - 60 =
		// 1860 px in the example above.
		sharePopupWindow = new PopupWindow(sharePopupView, 
				  				LayoutParams.MATCH_PARENT, 
				  				(screenHeight - localRect.top));
		sharePopupWindow.setAnimationStyle(R.style.AnimationFade_bottom);
		sharePopupWindow.setOutsideTouchable(true);
		// ARGB color with alpha 0xb0 (176 of 255), giving a translucent black backdrop behind the
		// panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		sharePopupWindow.setBackgroundDrawable(dw);
		sharePopupWindow.showAtLocation(tianjia, Gravity.BOTTOM, 0, 0);

		pyq = (LinearLayout) sharePopupView.findViewById(R.id.pyq);
		weixin = (LinearLayout) sharePopupView.findViewById(R.id.weixin);
		qq = (LinearLayout) sharePopupView.findViewById(R.id.qq);
		qq_space = (LinearLayout) sharePopupView.findViewById(R.id.qq_space);
		sina = (LinearLayout) sharePopupView.findViewById(R.id.sina);
		shareCancel = (Button) sharePopupView.findViewById(R.id.shareCancel);
		
		// Created on first open and reused for every later sheet of this activity.
		if(shareController == null) {
			shareController = new ShareController(TianjiaActivity.this);
		}		
		pyq.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// The image is read from the static customImg when the item is tapped, not taken
				// from the imageUrl argument, so it reflects the latest fetched value; the same
				// holds for the four items below.
				shareController.sharePyq(shareContent, shareUrl, customImg, "赶快分享吧！");
			}
		});

		weixin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareController.shareWeixin(shareContent, shareUrl, customImg, "赶快分享吧！");
			}
		});

		qq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareController.shareToQQ(shareContent, shareUrl, customImg, "赶快分享吧！");
			}
		});

		qq_space.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareController.shareToQzone(shareContent, shareUrl, customImg, "赶快分享吧！");
			}
		});

		sina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareController.shareWeibo(shareContent, shareUrl, customImg, "赶快分享吧！");
			}
		});

		shareCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sharePopupWindow.dismiss();
			}
		});

	}

	private void updateTokenView(boolean hasExisted) {
		// Converts the token expiry in epoch milliseconds into local time text, for example
		// "2000/01/02 03:04:05".
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(mAccessToken.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
		mTokenText.setText(String.format(format, mAccessToken.getToken(), date));

		String message = String.format(format, mAccessToken.getToken(), date);
		// With hasExisted the text is prefixed with a note and a newline before the token line.
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
		}
		mTokenText.setText(message);

	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			
			// A valid session updates the view and persists the token through AccessTokenKeeper;
			// an invalid one only shows a toast, adding any returned "code" value.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				updateTokenView(false);
				AccessTokenKeeper.writeAccessToken(TianjiaActivity.this, mAccessToken);
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(TianjiaActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(TianjiaActivity.this, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(TianjiaActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}



	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only the OK, cancel and fail codes produce a toast; any other code is ignored silently.
		switch (baseResp.errCode){
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, 
                        getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
                        Toast.LENGTH_LONG).show();
                break;
        }
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE ) {
            // Without a pending callback there is nobody to deliver the file to, so the result is
            // dropped.
            if (null == mUploadMessage) return;
            // Data is taken only when the result is OK and an intent came back; a cancel or an
            // empty reply yields null.
            Uri result = data == null || resultCode != RESULT_OK ? null: data.getData();
            // A camera given EXTRA_OUTPUT can return OK with no intent, so the result falls back
            // to the file path created in createCameraIntent, if that file now exists.
            if (result == null && data == null && resultCode == RESULT_OK) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            // Delivers exactly once, possibly null, then clears the callback so a later result
            // cannot reuse it.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } 
    }
	private Intent createCameraIntent() {
	    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	    File cameraDataDir = new File(externalDataDir.getPath() + "/Images/");
	    // Creates DCIM/Images under public external storage if needed; the file name is the
	    // current millisecond count, for example 123456.jpg.
	    cameraDataDir.mkdirs();
	    mCameraFilePath = cameraDataDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
	    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
	    return cameraIntent;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to MainActivity like the close icon, and returning true keeps the default
		// back handling from running.
		if ((keyCode == KeyEvent.KEYCODE_BACK )) {
			Intent intent = new Intent(TianjiaActivity.this, MainActivity.class);
			startActivity(intent);
			finish();overridePendingTransition(R.anim.botton_top, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

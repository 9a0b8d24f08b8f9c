/*
 * Hosts a JavaScript-enabled WebView for the app's own pages and connects requests from those
 * pages to native login, payment, sharing, map and store screens. Links that Utils.isAppPage
 * accepts load here over https with the user token appended. Other links, and navigation to them,
 * are handed to the system through ACTION_VIEW. Page scripts call JsHandler.VersionName, which
 * posts messages to mainHandler or mHandler so the follow-up work runs on the main thread. Payment
 * fetches an order, keeps it in mCurrOrder, signs it for the Alipay SDK, runs PayTask on a worker
 * thread and handles the result in mHandler. Sharing loads its text into static fields and shows a
 * popup whose buttons send that text to WeChat, QQ, Qzone or Weibo.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.AlipayPayUtil;
import com.alipay.sdk.pay.demo.PayResult;
import com.android.pelvinor.MapActivity;
import com.android.pelvinor.model.OrderInfo;
import com.android.pelvinor.model.PayModel;
import com.android.pelvinor.model.ShopAddrModel;
import com.android.pelvinor.thirdlogin.AccessTokenKeeper;
import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.MainUtils;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebViewActivity extends BaseActivity implements IWeiboHandler.Response{
	public static final String Link_Tag = "LINK";
	/**
	 * Name under which JsHandler is exposed to page scripts, which reach it as a global object of
	 * this name.
	 */
	private static final String JS_INFO_NAME = "_WebView_JS_Common";
	
	/**
	 * Message codes for two handlers. mHandler handles SDK_PAY_FLAG, SDK_CHECK_FLAG and
	 * MSG_JS_MAP_SHOP, and mainHandler handles the other JS codes. A code posted to the wrong
	 * handler falls to that handler's default case and is dropped.
	 */
	public static final int MSG_JS_MAP_SHOP = 8;
	public static final int MSG_JS_ABOUT = 9;
	private static final int MSG_JS_ENTER_STORE = 10;
	
	
	public static final String PARTNER = "";

	public static final String SELLER = "";

	public static final String RSA_PRIVATE ="";

	public static final String RSA_PUBLIC = "";

	private static final int SDK_CHECK_FLAG = 2;

	private static final int MSG_JS_PAY = 3;
	
	private static final int MSG_JS_LOGIN = 4;
	
	private static final int MSG_JS_REDIRECT = 5;
	
	private static final int MSG_JS_SHARE = 6;
	
	private static final int MSG_JS_PAY_VIP = 7;
	
	/**
	 * Order being paid. It is set from the server response just before pay() and read when the
	 * result arrives, to choose the success or fail URL.
	 */
	OrderInfo mCurrOrder;
	
	
	
	/**
	 * Start URL taken from the LINK extra; initWebView rewrites it to https when it is an app
	 * page.
	 */
	String mLink = "";
	/**
	 * Set from the page's pay request in JsHandler and passed along after a successful payment.
	 */
	String mOId = "";//支付时交易的订单号
	
	public static String tencentAppid = "YOUR_TENCENT_APP_ID";
	
	/**
	 * Static, so each new instance of this activity replaces the Tencent instance of any earlier
	 * one.
	 */
	public static Tencent mTencent;
	public  QQShare mQqShare;
	public  QzoneShare mQzoneShare;
	
	WebView webview;
	private static final int SDK_PAY_FLAG = 1;
	
	private IWXAPI weixinAPI = null;
	
	/**
	 * Static share text, link and image. loadShareData's response fills them, and the share
	 * buttons read them at click time; every instance of this activity shares them.
	 */
	public static String shareContent = "";
	public static String shareUrl = "";
	public static String img = "";
	
	private String weixinAppId = "YOUR_WEIXIN_APP_ID";
	private static String weiboAppId = "YOUR_WEIBO_APP_ID";
	
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
    /**
     * Permission scope requested when authorizing with Weibo, passed to both AuthInfo instances.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
    		+"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
    		+"follow_app_official_microblog," + "invitation_write";
    private IWeiboShareAPI mWeiboShareAPI = null;
    
   
    private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	
	private LinearLayout pyq;
	private LinearLayout weixin;
	private LinearLayout qq;
	private LinearLayout qq_space;
	private LinearLayout sina;
	private Button shareCancel;
	private LinearLayout copyContent;
	
	TextView tv_alert;
	
	private ImageButton shareBtn;
	

	@Override
	protected void onReadBundle(Bundle savedInstanceState) {
		super.onReadBundle(savedInstanceState);
		if(getIntent()!=null){
			this.mLink=  getIntent().getStringExtra(MyWebViewActivity.Link_Tag);
		}
	}
	
	
	@Override
	protected int layoutId() {
		return R.layout.activity_single_web_view;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initUI() {
		initShare();
		
		
		
		webview  = (WebView) findViewById(R.id.webview);
		
		tv_alert = (TextView) findViewById(R.id.tv_alert);
	}
	
	//share_type, shareContent, shareUrl, img
	private void loadShareData(String type){
		String url = String.format("http://h.app.example/Api/Index/shareData?access_token=%s", Constant.mAcessToken);

		Map<String,String> params = new HashMap<String, String>();
		if(Constant.mUToken!=null&&!Constant.mUToken.equals("")){
			params.put("utoken",  Constant.mUToken);
		}
		
		params.put("type", type);

		StringRequestPost request = new StringRequestPost(url, 
				params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							
							MyWebViewActivity.shareUrl = obj.getString("linkurl");
							MyWebViewActivity.shareContent = obj.getString("title");
							MyWebViewActivity.img = obj.getString("img");
							
						} catch (JSONException e) {
						}
					}
		}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(mContext, "请求失败，"+error.getMessage());
					}
				});
		getRequestQueue().add(request);	
	}

	/**
	 * Registers with each share SDK. weixinAPI, mQqShare, mQzoneShare and mWeiboShareAPI must
	 * exist before any share button or shareWeibo call runs.
	 */
	public void initShare() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		weixinAPI = WXAPIFactory.createWXAPI(this, weixinAppId, false);
		// 将应用的appId注册到微信
		weixinAPI.registerApp(weixinAppId); // 微信分享注册到微信终端
		
		mTencent = Tencent.createInstance(tencentAppid, this);
		mQqShare = new QQShare(this, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(this, mTencent.getQQToken());
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, weiboAppId);
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		
		// Oauth2.0
		mAuthInfo = new AuthInfo(this, weiboAppId, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(this, mAuthInfo);	
	}
		
    PopupWindow sharePopupWindow = null;
	@SuppressWarnings("deprecation")
	public void startShareUI(View v) {
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		final Rect localRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

		// Only one popup is kept; an earlier one is dismissed before the field is replaced.
		if (sharePopupWindow != null)
			sharePopupWindow.dismiss();
		View sharePopupView = LayoutInflater.from(this).inflate(
				R.layout.popup_share, null);
		sharePopupView.getBackground().setAlpha(255);

		sharePopupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches in the bottom "height" pixels of the popup are consumed and keep it
				// open; touches above that close it. Example: screenHeight 1920, localRect.top 72
				// and 900 from Dp2Px give a threshold of 948, so y 1000 keeps the popup and y 400
				// dismisses it.
				int height = MainUtils.Dp2Px(MyWebViewActivity.this, 300);
				if (event.getY() >= (screenHeight - height - localRect.top))
					return true;
				else {
					sharePopupWindow.dismiss();
					return true;
				}
			}
		});
		sharePopupWindow = new PopupWindow(sharePopupView,
				LayoutParams.MATCH_PARENT, screenHeight - localRect.top);
		sharePopupWindow.setAnimationStyle(R.style.AnimationFade_bottom);
		sharePopupWindow.setOutsideTouchable(true);

		// PopupWindow needs a background drawable for outside touches and Back to dismiss it on
		// older platform versions.
		ColorDrawable dw = new ColorDrawable(-1342177280);
		sharePopupWindow.setBackgroundDrawable(dw);

		// The popup is shown first and its buttons are wired right after, on the same inflated
		// view.
		sharePopupWindow.showAtLocation(v, Gravity.BOTTOM,0, 0);
		
		pyq = (LinearLayout) sharePopupView.findViewById(R.id.pyq);
		weixin = (LinearLayout) sharePopupView.findViewById(R.id.weixin);
		qq = (LinearLayout) sharePopupView.findViewById(R.id.qq);
		qq_space = (LinearLayout) sharePopupView.findViewById(R.id.qq_space);
		sina = (LinearLayout) sharePopupView.findViewById(R.id.sina);
		shareCancel = (Button) sharePopupView.findViewById(R.id.shareCancel);
		
		pyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePyq(shareContent, shareUrl);
			}
		});
		
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWeixin(shareContent, shareUrl);
			}
		});
		
		qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQQ(shareContent, shareUrl, img);
			}
		});
		
		qq_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQzone(shareContent, shareUrl, img);
			}
		});
		
		sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWeibo(shareContent, shareUrl);
			}
		});
		
		shareCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
			}
		});
		
		// The null check lets the popup layout omit the copy row.
		copyContent = (LinearLayout) sharePopupView.findViewById(R.id.copyContent);
		if (copyContent != null) {
			copyContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clipboard(shareContent+shareUrl);
				}
			});
		}
	}
	
	/**
	 * Puts plain text on the clipboard through setText and confirms with a toast; callers pass
	 * share text plus link.
	 */
	private void clipboard(String url){
		ClipboardManager clip = (ClipboardManager)getSystemService(
			      Context.CLIPBOARD_SERVICE); 
			clip.setText(url);	
			Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sends text only, the share text directly followed by the link, to the WeChat timeline scene.
	 * The current time in milliseconds is used as the transaction id.
	 */
	private void sharePyq(final String shareText, final String shareUrl){
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareText + shareUrl; 
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = textObj;
		message.description = textObj.text;

		SendMessageToWX.Req reqc = new SendMessageToWX.Req();
		reqc.message = message;
		reqc.transaction = String.valueOf(System.currentTimeMillis());
		reqc.scene = SendMessageToWX.Req.WXSceneTimeline;

		weixinAPI.sendReq(reqc);
	}
	
	/**
	 * Builds the same message as sharePyq but leaves scene at its default, which the WeChat SDK
	 * treats as a chat session.
	 */
	private void shareWeixin(final String shareText, final String shareUrl){	
		// 初始化WXTextObject类型的微信消息对象
		WXTextObject textObject = new WXTextObject();
		textObject.text = shareText+shareUrl;

		// 用WXTextObject类型的对象初始化一个WXMediaMessage类型的微信消息对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = textObject.text;

		// 构造一个Req请求
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// 获取当前时间
		req.transaction = String.valueOf(System.currentTimeMillis());
		// 调用api接口发送数据到微信
		weixinAPI.sendReq(req); // 微信分享启动入口
	}
	
	/**
	 * Needs the Weibo app installed. It first tries a direct share and only when sendRequest
	 * returns false retries with authorization, using the saved access token or "" when none is
	 * stored.
	 */
	private void shareWeibo(final String shareText, final String shareUrl) {
		
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(this, "请安装微博客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		
		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject textObject = new TextObject();
		textObject.text = shareText+shareUrl;
		textObject.actionUrl = shareUrl;
		weiboMessage.mediaObject = textObject;
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面; 客户端没有接下时才走带授权的分享
		if (mWeiboShareAPI.sendRequest(this, request)) {
			return;
		}
		AuthInfo authInfo = new AuthInfo(MyWebViewActivity.this, weiboAppId, REDIRECT_URL, SCOPE);
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}

		mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException( WeiboException arg0 ) {
			}
			
			@Override
			public void onComplete( Bundle bundle ) {
				// A token obtained through authorization is saved for later shares, and its value
				// is shown in a toast.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * Sends title, target link and image URL to QQ from a new thread. All result callbacks are
	 * empty, so the outcome is not reported.
	 */
	private void shareToQQ(final String shareContent, final String shareUrl, final String img){
		final Bundle qq = new Bundle();
		qq.putString(QQShare.SHARE_TO_QQ_TITLE,shareContent);
		qq.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
		qq.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,img);
		
		final Activity activity = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQqShare.shareToQQ(activity, qq, new IUiListener() {
					@Override
					public void onError(UiError arg0) {
						
					}
					
					@Override
					public void onComplete(Object arg0) {
						
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			}
		}).start();
	}
	
	/**
	 * Image-and-text Qzone share that uses the text as both title and summary. The image URL list
	 * passed is empty, and only errors are logged.
	 */
	private void shareToQzone(final String shareContent, final String shareUrl, final String img){
		final Bundle qzone = new Bundle();
		qzone.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
	    QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		qzone.putString(QzoneShare.SHARE_TO_QZONE_KEY_TITLE, shareContent);//必填
		qzone.putSerializable(QzoneShare.SHARE_TO_QZONE_KEY_SUMMARY,
		    shareContent);//选填
		qzone.putString(QzoneShare.SHARE_TO_QZONE_KEY_TARGET_URL, shareUrl);//必填
		ArrayList<String> imageUrls = new ArrayList<String>();
		qzone.putStringArrayList(QzoneShare.SHARE_TO_QZONE_KEY_IMAGE_URL, imageUrls);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQzoneShare.shareToQzone(MyWebViewActivity.this, qzone, new IUiListener() {
					@Override
					public void onError(UiError error) {
						Log.i("guo", error.errorMessage);
					}
					
					@Override
					public void onComplete(Object arg0) {
						
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			}
		}).start();
		
	}
	
	
	@Override
	protected void userCall() {
		initWebView();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * JavaScript and DOM storage are enabled for the page bridge. Wide viewport with overview mode
	 * fits pages to the screen width, and zoom is off.
	 */
	private void initDefaultWebViewSetting() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
	}

	private void initWebView() {
		// 初始化参数，设置缓存等
		initDefaultWebViewSetting();
		webview.getSettings().setBlockNetworkImage(false);

		// Downloads are not handled in the app; each URL is given to the system viewer.
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebChromeClient(new WebChromeClient());
		// The client set further below replaces this one, so MyWebViewClient matters only as that
		// client's superclass.
		webview.setWebViewClient(new MyWebViewClient());

		// js部分-包括调支付和调登录
		webview.addJavascriptInterface(new JsHandler(), JS_INFO_NAME);

		// Not attached to the WebView. It is used as a helper that forces https, appends the token
		// and loads the result into the webview field. Example: an http URL ending in ?a=1 becomes
		// https ending in ?a=1&utoken=T, and one with no query gets ?utoken=T.
		final WebViewClient tokenClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 向URL后面添加参数, utoken经https发送
				url = url.replaceFirst("^http://", "https://");
				if(url.contains("?"))
				{
					webview.loadUrl(url+"&utoken="+Constant.mUToken);
				}else{
				    webview.loadUrl(url+"?utoken="+Constant.mUToken);
				}
				// Returning true tells the WebView the load was handled here.
				return true;
			}
		};
	
		// The active client. The super call only logs. mailto, geo, tel and non-app URLs go to the
		// system, and app pages are reloaded through tokenClient with the token. True is returned
		// in every branch, so the WebView never loads the original URL itself.
		webview.setWebViewClient(new MyWebViewClient(){ 
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                super.shouldOverrideUrlLoading(view, url);
                // 其他网站也交给系统, 带JS桥的WebView只打开本应用的网页
                if (url.startsWith("mailto:")
                        || url.startsWith("geo:") || url.startsWith("tel:") || !Utils.getInstance().isAppPage(url)) { 
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri 
                            .parse(url)); 
                    startActivity(intent); 
                } else { 
                    tokenClient.shouldOverrideUrlLoading(view, url);
                } 
                return true; 
            } 
        }); 
		
		// The first load follows the same rule as later navigation. App pages open here over https
		// with the token; any other non-empty link goes to the system and this activity closes.
		if (Utils.getInstance().isAppPage(mLink)) {
			mLink = mLink.replaceFirst("^http://", "https://"); // utoken经https发送
			if(mLink.contains("?")){
				webview.loadUrl(mLink+"&utoken="+Constant.mUToken);
			}else
		        webview.loadUrl(mLink+"?utoken="+Constant.mUToken);
		} else if (!TextUtils.isEmpty(mLink)) { // 其他网站交给系统, 不在带JS桥的WebView中打开, 也不带utoken
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back walks the WebView history first and leaves the activity only when there is no
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	
	/**
	 * Logs each URL and keeps the default behavior; an SSL error cancels the load instead of
	 * proceeding.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("Guo", "url = "+ url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Its methods are called by page scripts on a WebView thread rather than the main thread, so
	 * UI work is posted to a handler.
	 */
	public class JsHandler {

		@JavascriptInterface
		public String VersionName(String params) {
			try {
				JSONObject json = new JSONObject(params);
				String type = json.optString("type");
				if (TextUtils.isEmpty(type)) {
					return "";
				}
				//跳登陆
				if ("login".equals(type)) {
					String linkurl = json.optString("linkurl");
					// With no token the login screen opens and receives linkurl as the page to
					// return to.
					if(TextUtils.isEmpty(Constant.mUToken)){
						Message msg = new Message();
						msg.what = MSG_JS_LOGIN;
						msg.obj = linkurl;
						mainHandler.sendMessage(msg);
					}else {
						return Constant.mUToken;
					}
				}
				//去支付
				if ("pay".equals(type)) {	
					Gson gson = new Gson();
					// The whole JSON payload is mapped onto PayModel, and its order id is kept in
					// mOId for use after payment.
					PayModel pay = gson.fromJson(params, PayModel.class);
					Message msg = new Message();		
					mOId = pay.getOrder_id();
					msg.obj = pay;
					msg.what = MSG_JS_PAY;
					mainHandler.sendMessage(msg);
				}
                //内部跳转
				if ("redirect".equals(type)) {
					// optString returns "" for a missing key, so goToRedirect never receives null.
					String dst = json.optString("data");
					Message msg = new Message();
					msg.obj = dst;
					msg.what = MSG_JS_REDIRECT;
					mainHandler.sendMessage(msg);
				}
				//分享
				if("invite".equals(type)||"shareshop".equals(type))
				{
					Message msg = new Message();
					// The type is later posted to the server to choose the share content.
					msg.obj = type;
					msg.what = MSG_JS_SHARE;
					mainHandler.sendMessage(msg);
				}
				//开通vip
				if("upgradevip".equals(type)){
					Message msg = new Message();
					msg.obj = type;
					msg.what = MSG_JS_PAY_VIP;
					mainHandler.sendMessage(msg);
				}
				if ("getVersion".equals(type)) {
					PackageManager packageManager = MyWebViewActivity.this.getPackageManager();
					// getPackageName()是你当前类的包名，0代表是获取版本信息
					PackageInfo packInfo = packageManager.getPackageInfo(MyWebViewActivity.this.getPackageName(), 0);
					return packInfo.versionName;
				}
				if("mapgps".equals(type))
				{
					Gson gson = new Gson();
					ShopAddrModel addr = gson.fromJson(params, ShopAddrModel.class);
					Message msg = new Message();
					msg.what = MSG_JS_MAP_SHOP;
					msg.obj = addr;
					// Unlike the other cases this goes to mHandler, the handler that processes
					// MSG_JS_MAP_SHOP.
					mHandler.sendMessage(msg);
				}
				if("enterstore".equals(type))
				{
					// The store URL is passed on unchanged; mainHandler decides whether to add the
					// token.
					String url = json.optString("url");
					Message msg = new Message();
					msg.what = MSG_JS_ENTER_STORE;
					msg.obj = url;
					mainHandler.sendMessage(msg);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return "";
		}
	}
	
	/**
	 * Handles results from the payment and account-check threads and the map request. The handler
	 * is created while the activity is constructed, so it runs them on the main thread.
	 */
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the raw result string returned by PayTask.pay.
					PayResult payResult = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					Log.i("Guo","resultInfo = " + resultInfo);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText( 
								MyWebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						
						//商户网站唯一订单号
						 String out_trade_no = payResult.getOutTradeNo();
						 
						String oid = mCurrOrder.getO_id();
				        // Reports the success to the server with the trade number from the payment
				        // result and the pay way.
				        noticeServerAfterPaySuccess(out_trade_no, mOId, "alipaywap");

						// After success the page's success_url loads when the order has one.
						if(mCurrOrder!=null&&!TextUtils.isEmpty(mCurrOrder.getSuccess_url()))
							webview.loadUrl(mCurrOrder.getSuccess_url());
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText( 
									MyWebViewActivity.this, 
									"支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							Toast.makeText( 
									MyWebViewActivity.this, 
									"支付失败", Toast.LENGTH_SHORT).show();
							
							// Only a definite failure loads fail_url; the pending 8000 status
							// loads neither URL.
							if(mCurrOrder!=null&&!TextUtils.isEmpty(mCurrOrder.getFail_url()))
								webview.loadUrl(mCurrOrder.getFail_url());
						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					// msg.obj is the Boolean from checkAccountIfExist, shown as text.
					Toast.makeText(MyWebViewActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				case MSG_JS_MAP_SHOP:
					MapActivity.goToMapActivity(MyWebViewActivity.this, (ShopAddrModel) msg.obj);
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * Builds the order string from the order's title, name, price, id and notify URL, and signs it
	 * through AlipayPayUtil. The blocking PayTask.pay then runs on a new thread, and its result
	 * returns to mHandler as SDK_PAY_FLAG.
	 */
	public void pay(OrderInfo order) {
		//获取订单信息
		String orderInfo = AlipayPayUtil.getOrderInfo(order.getTitle(), order.getSname(), order.getO_price(), order.getO_id(), order.getNotify_url());
		Log.i("Guo", "before...sign");
		String sign = AlipayPayUtil.sign(orderInfo);
		Log.i("Guo", "after...sign = " + sign);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the unencoded signature is used in payInfo.
			e.printStackTrace();
		}

	    /**
	     * 完整的符合支付宝参数规范的订单信息
	     */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayPayUtil.getSignType();

		// The final string is orderInfo, the quoted sign and the sign-type part, joined with &.
		// PayTask.pay blocks until the payment UI finishes, hence the worker thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(MyWebViewActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
        
		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	
	/**
	 * Runs the Alipay account check on a new thread and reports the result through SDK_CHECK_FLAG.
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(MyWebViewActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}
	
	/**
	 * 逻辑处理
	 */
	public Handler mainHandler = new Handler() {
		// Runs JS bridge requests on the main thread; msg.obj holds the string or model that
		// JsHandler attached for that code.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_JS_LOGIN:
				String url = (String) msg.obj;			
				goToLogin(url);
				break;
				
			case MSG_JS_PAY:
				PayModel pay = (PayModel)msg.obj;
				getOrderInfo(pay);
				break;
				
			case MSG_JS_REDIRECT:
				String dst = (String)msg.obj;
				goToRedirect(dst);
				break;
				
			case MSG_JS_SHARE:
				String share_type = (String)msg.obj;
				goToShare(share_type);
				break;
				
			case MSG_JS_PAY_VIP:
				String type = (String)msg.obj;
				doUpgradevip(type);
				break;
			case MSG_JS_ENTER_STORE:
				String url2 = (String)msg.obj;
				// App store pages get the token added as a "/utoken/" path segment, and other URLs
				// pass unchanged. Without a token, goToNewMyWebViewActivity shows login instead.
				goToNewMyWebViewActivity(Utils.getInstance().isAppPage(url2) ? url2 + "/utoken/" + Constant.mUToken : url2);
				break;
			default:
				break;
			}
		};
	};
    
	/**
	 * type is not used: every upgradevip request creates a VIP order and pays it.
	 */
	private void doUpgradevip(String type){
	
		createUpgradeVipOrder();
	}
	
	/**
	 * Asks the server to create a VIP order for the current token and pays it at once. Gson
	 * returns null for an empty body, which skips payment.
	 */
	private void createUpgradeVipOrder(){
		String url = String.format("http://h.app.example/Api/User/createVipOrder?access_token=%s", Constant.mAcessToken);

		Map<String,String> params = new HashMap<String, String>();
		params.put("utoken",  Constant.mUToken);
		
		StringRequestPost request = new StringRequestPost(url, 
				params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						OrderInfo order = gson.fromJson(response, OrderInfo.class);
						
						if(order!=null){
							mCurrOrder =  order;
							pay(order);
						}
					}
		}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(mContext, "请求失败，"+error.getMessage());
					}
				});
		getRequestQueue().add(request);
	}
	
	/**
	 * Fetches the full order for the page's order id and starts payment. The error listener is
	 * empty, so a failed request shows nothing.
	 */
	private void getOrderInfo(PayModel pay){
		String url = String.format("http://h.app.example/Api/orderinfo?access_token=%s", Constant.mAcessToken);

		Map<String,String> params = new HashMap<String, String>();
		params.put("utoken",  Constant.mUToken);
		params.put("oid", pay.getOrder_id());

		StringRequestPost request = new StringRequestPost(url, 
				params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("Guo", "getOrderInfo, response = " + response);
						Gson gson = new Gson();
						OrderInfo order = gson.fromJson(response, OrderInfo.class);
						
						if(order!=null){
							mCurrOrder =  order;
							pay(order);
						}
					}
		}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		getRequestQueue().add(request);
	}
	
	/**
	 * Opens WXEntryActivity with the page to return to under "_back_url".
	 */
	private void goToLogin(String linkurl){
		Intent intent = new Intent(this,WXEntryActivity.class);
		intent.putExtra("_back_url", linkurl);
		
		startActivity(intent);
	}
	
	/**
	 * loadShareData is asynchronous while the popup opens at once, so a click before the response
	 * arrives uses the previous static share values.
	 */
	private void goToShare(String shareType){
		loadShareData(shareType);
		startShareUI(webview);
	}
	
	/**
	 * Only "userindex" is acted on, by closing this activity; other destinations do nothing.
	 */
	private void goToRedirect(String dst) {
		if (dst.equals("userindex")) {
			finish();
		}
	}
	
	/**
	 * Posts the token, trade number and pay way, then shows the response text in a toast; errors
	 * are only logged.
	 */
	private void noticeServerAfterPaySuccess(String tradeNo, String oid, String pway) {
		String url = String.format("http://h.app.example/Api/paysuccess?access_token=%s",
				Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);
		params.put("oid",tradeNo);
		params.put("pway", pway);
		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ToastUtil.show(mContext, response);
						Log.i("Guo", "noticeServerAfterPaySuccess = " + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Guo", "error = " + error.getMessage());
					}
				});
		getRequestQueue().add(request);
	}

	
	@Override
	public void onResponse( BaseResponse baseResp ) {
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText( this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, getString(R.string.weibosdk_demo_toast_share_failed) + baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * Needs a token. Without one it opens login and drops data; with one it opens
	 * NewMyWebViewActivity with data under the same "LINK" key this activity reads.
	 */
	private void goToNewMyWebViewActivity(String data){
		
		if(TextUtils.isEmpty(Constant.mUToken))
		{
			Intent i = new Intent(this, WXEntryActivity.class);
			startActivity(i);
		}
		else
		{
		  Intent intent = new Intent(this,NewMyWebViewActivity.class);
		  intent.putExtra("LINK", data);			
		  startActivity(intent);
		}
	}
	
	
}

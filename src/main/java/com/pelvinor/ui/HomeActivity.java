package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.pelvinor36.R;
import com.igexin.sdk.PushManager;
import com.android.pelvinor.thirdlogin.AccessTokenKeeper;
import com.pelvinor.application.MyApplication;
import com.pelvinor.base.ParentActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.msg.db.MsgStore;
import com.pelvinor.ui.home.MessageActivity;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.util.HttpUtil;
import com.pelvinor.util.JsonParser;
import com.pelvinor.util.MD5;
import com.pelvinor.util.MainUtils;
import com.pelvinor.util.MyAnimations;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.UiUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestGet;
import com.pelvinor.volley.UrlTool;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends ParentActivity implements DialogInterface.OnClickListener, IWeiboHandler.Response{
	private static final String TAG="AppLog_HomeActivity";
	private RelativeLayout layout_msg,layout_shaoyishao; 
	private RelativeLayout layout_share,layout_root; 
	SwipeRefreshLayout swipe_layout;
	LinearLayout msg_layout;
	int cnt=0;
	static TextView tv_msg_num=null;
	static ImageView btn_right_top=null;
	WebView wv;
	ProgressDialog pd;
	private static HomeActivity activity = null;
	boolean yetVibrate = false;
	String appVersion="2"; 
	String appId="1"; //应用ID 由开发人员为每个应用自己定义
	String loadWebUrl="http://h.portal-host.example/Index/index/opentype/app/jid/36.html";
	
	String aboutWebUrl="http://h.portal-host.example/Index/index/opentype/app/jid/36.html/about.php?appId="+appId+"&version="+appVersion;
	
	public static String customUrl = "";
	public static String customUrlInfo = "";
	//腾讯分享的appid
	public static String tencentAppid = "YOUR_TENCENT_APP_ID";
	//新浪的appid
	private static String weiboAppId = "YOUR_WEIBO_APP_KEY";
	private ImageButton shareBtn;
	private ValueCallback<Uri> mUploadMessage;
    private static final int FILECHOOSER_RESULTCODE = 1;
    private String mCameraFilePath;
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    private TextView mTokenText;
	private static final String JS_Info_Name = "_WebView_JS_Info";
	private static final String JS_Info_versionCode = "_WebView_JS_versionCode";//方法2, 用于网页端获取Android的versionCode
	private String REDIRECT_URL="https://api.weibo.com/oauth2/default.html";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write," +
			"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
			"follow_app_official_microblog," + "invitation_write";
	PopupWindow sharePopupWindow = null;
	//腾讯分享
	public static Tencent mTencent;
    public QQShare mQqShare;
    public QzoneShare mQzoneShare;
    //微信分享
    private IWXAPI weixinAPI = null;
    private String weixinAppId = "YOUR_WEIXIN_APP_ID";
    //微博分享
    private IWeiboShareAPI  mWeiboShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.getInstance().setContext(getApplicationContext());
		
		setContentView(R.layout.activity_home);
		
		initData();
		initUI();//UI
		initWebView();
		loadurl(wv,loadWebUrl);
		initGeTui();
		getCustomString();
		activity = this;
		loadAccessToken();
		initShare();
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,weiboAppId);
		mWeiboShareAPI.registerApp();
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(),this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent,this);
	}

	public static HomeActivity getInstance()
	{
		return activity;
	}
	
	private boolean areButtonsShowing;
	private boolean showPopupMenu = false;
	@Override
	public void onClick(View v) {//点击事件
		
		switch (v.getId()) {
		case com.android.pelvinor36.R.id.btn_right_top:
		case com.android.pelvinor36.R.id.msg_layout:	
			if (isMorePopShowing()) {
				this.hideMorePop();
				showPopupMenu = false;
			} else {
				this.showMorePop();
				showPopupMenu = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wv.onResume();
		updateUnreadMsgFromDatabase();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wv.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();

            if (result == null && data == null && resultCode == RESULT_OK) {//没有返回数据表示是拍照上传
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }	
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {// 表示按返回键
			wv.goBack(); // 后退
			return true; // 已处理
		}  else if(keyCode==KeyEvent.KEYCODE_BACK){
			ConfirmExit();
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initUI() {
		tv_msg_num = (TextView) findViewById(com.android.pelvinor36.R.id.tv_msg_num);
		
		btn_right_top =   ( ImageView) findViewById(com.android.pelvinor36.R.id.btn_right_top);
		btn_right_top.setOnClickListener( this);
		msg_layout = (LinearLayout) findViewById(com.android.pelvinor36.R.id.msg_layout);
		msg_layout.setOnClickListener(this);
		layout_root = (RelativeLayout) findViewById(com.android.pelvinor36.R.id.layout_root);
		wv = (WebView) findViewById(com.android.pelvinor36.R.id.wv);
		loadShareData("download", "36");
	}
	
	private void loadShareData(String type , String jid ){
		final String shareDataUrl = "http://h.portal-host.example/App/ShareData/type/"+type+"/jid/"+jid;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = HttpUtil.doGet(shareDataUrl);
				try {
					JSONObject json = new JSONObject(result);
					url = json.getString("data");
				} catch (Exception e) {
					
				}
				
			}
		}).start();
	}

	private void initGeTui(){
		try {
			String packageName = getApplicationContext().getPackageName();
			ApplicationInfo appInfo =  getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				Constant.appid      = appInfo.metaData.getString("PUSH_APPID");
				Constant.appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
				Constant.appkey = appInfo.metaData.get("PUSH_APPKEY") == null ? null : appInfo.metaData.get("PUSH_APPKEY").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	public void updateUnreadMsgDirectly(boolean forceHide) {
		if (!forceHide) {
			cnt++;
			if (cnt > 0) {
				tv_msg_num.setText(cnt+"");
				tv_msg_num.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void updateUnreadMsgFromDatabase() {
		cnt=0;
		cnt=MsgStore.getInstance().getUnreadMsgCnt();
		Log.i("AppLog", "updateUnreadMsgFromDatabase---cnt = "+cnt);
			if(cnt>0){
				tv_msg_num.setText(cnt+"");
				tv_msg_num.setVisibility(View.VISIBLE);
				if(!yetVibrate){
					Utils.getInstance().vibrateWhenMsgCome();
					yetVibrate=true;
				}
			}else {
				tv_msg_num.setVisibility(View.INVISIBLE);
			}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		//设置W背景颜色
		wv.setBackgroundColor(Color.TRANSPARENT); 
		
		WebSettings webSettings = wv.getSettings();


		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 允许执行JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		// 允许访问文件
		webSettings.setAllowFileAccess(true);

		// 规定webview拿到本地数据的方式
		WebSettings wvcSet = wv.getSettings();
		// 使用默认缓存策略
		wvcSet.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 加快网页渲染
		webSettings.setBlockNetworkImage(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 支持zoom
		webSettings.setSupportZoom(true);

		// 适配
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		wv.setWebViewClient(new HomeWebViewClient());
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		wv.setInitialScale(0);//可以放大和缩小
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setHorizontalScrollbarOverlay(true);
		wv.setHorizontalScrollBarEnabled(true);
		wv.requestFocus();
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress){
				activity.setTitle("正在加载...Loading...");
		    	activity.setProgress(progress * 100);
		    	if (progress >= 100) {
		    		new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}).start();
		    		activity.setTitle(R.string.app_name);
		    	}
		    }
		});
		wv.setWebViewClient(new WebViewClient()
	    {
	    	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		boolean shouldOverrideUrlLoading = true;
	    		if (url.endsWith(".apk")) {
	    			Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if(url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
		    		if(Utils.getInstance().isHomePage(url)){
		    			loadurl(view, url);
		    			shouldOverrideUrlLoading=false;
		    		}else{
		    			startSecondLevelPageActivity(url);
		    		}
				}
	    		return shouldOverrideUrlLoading;
	        }
	    });
		
		wv.setWebChromeClient(new WebChromeClient(){
			
            //The undocumented magic method override  Eclipse will swear at you if you try to put @Override here
		   public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			   if (mUploadMessage == null) {
		           mUploadMessage = uploadMsg;
		           startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
		       }
           }

		   public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                openFileChooser(uploadMsg, "");
       	   }

		   public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                openFileChooser(uploadMsg, "");
       		}
	    });

        wv.addJavascriptInterface(new JS_Info_versionCode(), JS_Info_versionCode);//方法2, 用于网页端获取Android的versionCode
        
        wv.addJavascriptInterface(new JsInfo(), JS_Info_Name);//方法1, 使用addJavascriptInterface, 它还返回其他几个APP有关的信息
        wv.addJavascriptInterface(this, "UiUtil");//如果用JavascriptInterface注解的方法, addJavascriptInterface一定要配套

	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	//清理缓存
	public void clearAppCache(){
		Context context = getApplicationContext();
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
	}
	
	private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera option.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }
	

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getPath() + '/' + "Images" + '/');

        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }
	
	/**
	 * 弹出对话框确认退出
	 */
	public void ConfirmExit() {
		// 对话框，是否确认退出
		AlertDialog.Builder ad = new AlertDialog.Builder(this); 
		ad.setTitle("退出"); 
		ad.setMessage("是否退出软件?"); // 信息
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() { // 退出按钮
			public void onClick(DialogInterface dialog, int i) {
				finish();
			}
		});
		ad.setNegativeButton("否", new DialogInterface.OnClickListener() {// 取消按钮
			public void onClick(DialogInterface dialog, int i) {
				// 不退出
			}
		});
		ad.show();
	}
	
	@JavascriptInterface
	public void onSecondLevelPageLoad(String url){
		
	}

	@JavascriptInterface
	public int getScreenWidth(){
		return UiUtil.getScreenWidth();
	}
	
	@JavascriptInterface
	public int getScreenHeight(){
		return UiUtil.getScreenHeight();
	}
	public void startSecondLevelPageActivity(String url){
		Log.i("AppLog","startSecondLevelPageActivity enter, url = " + url);
		Intent intent = new Intent(this, SecondLevelPageActivity.class);
		intent.putExtra("Second_Level_Url", url);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 通知服务器个推返回的cid。
	 */
	public void telServerCid(String cid){
		if(checkNeedSendCid()){//如果不需要发cid给服务器，就直接退出
			Log.i("AppLog", "telServerCid real enter...");
			String uuid = UUID.randomUUID().toString();
			String virtualCid = MD5.getMD5String(uuid);//以随机UUID计算伪cid
			String vcid;
			if(PreferenceUtil.getPreferenceBoolean(getApplicationContext(), "Key_Is_First", true)){//说明不存在，就是没有赋值
				vcid = virtualCid;
			}else{
				vcid = PreferenceUtil.getPreference(getApplicationContext(), "Key_VCID");
			}
			Constant.mCid = vcid;
			String expiretime = Long.toString(System.currentTimeMillis()+150L);//单位：毫秒数
			String key = MD5.getMD5String(Constant.token+expiretime);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("key", key);
			params.put("expiretime", expiretime);
			params.put("jid", 36);//appid即为jid
			params.put("cid", cid);//个推返回的cid
			params.put("vcid", vcid);//伪cid
			final String finalVcid = vcid;
			Log.i("AppLog", "vcid = " + vcid);
			String url = UrlParser.getCompleteUrl("http://h.portal-host.example/Api/firestPushMsg?", params);
			StringRequestGet request = new StringRequestGet(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.i("AppLog", "telServerCid---response = " + response);
					PreferenceUtil.putPreference(getApplicationContext(), "Key_VCID", finalVcid);
					PreferenceUtil.putPreference(getApplicationContext(), "Key_Is_First", false);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("AppLog", "telServerCid---error = " + error.getMessage());
				}
			});
			MyApplication.getInstance().getRequestQueue().add(request);
		}
		
	}
	
	private void getCustomString() {
		String uuid = UUID.randomUUID().toString();
		String virtualCid = MD5.getMD5String(uuid);//以随机UUID计算伪cid
		String vcid;
		if(PreferenceUtil.getPreferenceBoolean(getApplicationContext(), "Key_Is_First", true)){//说明不存在，就是没有赋值
			vcid = virtualCid;
		}else{
			vcid = PreferenceUtil.getPreference(getApplicationContext(), "Key_VCID");
		}
		String expiretime = Long.toString(System.currentTimeMillis()+150L);//单位：毫秒数
		String key = MD5.getMD5String(Constant.token+expiretime);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		params.put("expiretime", expiretime);
		params.put("jid", 36);//appid即为jid
		String url = UrlParser.getCompleteUrl("http://h.portal-host.example/Api/ShareData/type/download?", params);
		StringRequestGet request = new StringRequestGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					customUrl = JsonParser.paraseCustomString(response);
					int startIdx = customUrl.indexOf("http");
					if(startIdx!=-1){
						customUrlInfo = customUrl.substring(startIdx);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("AppLog", "telServerCid---error = " + error.getMessage());
			}
		});
		MyApplication.getInstance().getRequestQueue().add(request);
	}
	
	/**
	 * 目前总是需要向服务器发送cid
	 * @return
	 */
	public boolean checkNeedSendCid(){
		return true;
	}
	
	
	public void initShare(){
		//微信分享
		weixinAPI = WXAPIFactory.createWXAPI(this,weixinAppId,false); 
		weixinAPI.registerApp(weixinAppId);
		
		//腾讯分享
		mTencent = Tencent.createInstance(tencentAppid, this);
		mQqShare = new QQShare(this, mTencent.getQQToken());
        mQzoneShare = new QzoneShare(this, mTencent.getQQToken());
        
        // 创建授权认证信息
        mAuthInfo = new AuthInfo(this, weiboAppId, REDIRECT_URL, SCOPE);
        // 创建SsoHandler实例
        mSsoHandler = new SsoHandler(this, mAuthInfo);
	}
	
	private LinearLayout pyq,weixin,qq,qq_space,sina;
	private Button shareCancel;
	public void startShareUI(View v,final String shareContent,final String shareUrl){
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		final Rect localRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
		}
		
		View sharePopupView = LayoutInflater.from(this).inflate(com.android.pelvinor36.R.layout.popup_share, null);
		sharePopupView.getBackground().setAlpha(255);
		sharePopupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				int panelHeight= MainUtils.Dp2Px(HomeActivity.this, 300);
				if(event.getY()< (screenHeight - panelHeight) - localRect.top){
					sharePopupWindow.dismiss();
				}
				return true;
			}
		});
		sharePopupWindow = new PopupWindow(sharePopupView, LayoutParams.MATCH_PARENT, screenHeight - localRect.top);
		sharePopupWindow.setAnimationStyle(com.android.pelvinor36.R.style.AnimationFade_bottom);
		sharePopupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		sharePopupWindow.setBackgroundDrawable(dw);
		sharePopupWindow.showAtLocation(layout_root, Gravity.BOTTOM, 0, 0);
		pyq = (LinearLayout) sharePopupView.findViewById(com.android.pelvinor36.R.id.pyq);
		weixin = (LinearLayout) sharePopupView.findViewById(com.android.pelvinor36.R.id.weixin);
		qq = (LinearLayout) sharePopupView.findViewById(com.android.pelvinor36.R.id.qq);
		qq_space = (LinearLayout) sharePopupView.findViewById(com.android.pelvinor36.R.id.qq_space);
		sina = (LinearLayout) sharePopupView.findViewById(com.android.pelvinor36.R.id.sina);
		shareCancel = (Button) sharePopupView.findViewById(com.android.pelvinor36.R.id.shareCancel);
		
		//分享到朋友圈
		pyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePyq(shareContent);
			}
		});
		//分享微信好友
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWeixin(shareContent,shareUrl);
			}
		});
		//分享到qq
		qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQQ(shareContent,shareUrl);
			}
		});
		//分享到qq空间
		qq_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQzone(shareContent,shareUrl);
			}
		});
		//分享到新浪
		sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWeibo(shareContent,shareUrl);
			}
		});
		shareCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
			}
		});
	}
	/**
	 * 分享到朋友圈
	 */
	private void sharePyq(String shareText){
		WXTextObject textObj = new WXTextObject();  
        textObj.text = shareText;  
        //用WXTextObject对象初始化一个WXMediaMessage对象  
        WXMediaMessage msg = new WXMediaMessage();  
        msg.mediaObject = textObj;  
        msg.description = textObj.text;  
        //构造一个Req  
        SendMessageToWX.Req reqc = new SendMessageToWX.Req();  
        reqc.message = msg;  
        reqc.transaction = String.valueOf(System.currentTimeMillis());
        reqc.scene =  SendMessageToWX.Req.WXSceneTimeline;//表示发送给朋友圈
        //调用api接口发送数据到微信  
        weixinAPI.sendReq(reqc);  
	}
	/**
	 * 分享到微信
	 */
	private void shareWeixin(String shareText, String shareUrl){
		WXTextObject textObject = new WXTextObject();
		textObject.text = shareText;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = textObject.text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction=String.valueOf(System.currentTimeMillis());
		weixinAPI.sendReq(req);
	}
	/**
	 * 分享微博
	 */
	private void shareWeibo(String shareText, String shareUrl){
		
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(this, "请安装微博客户端", Toast.LENGTH_SHORT).show();
		}
		
		WeiboMessage weiboMessage = new WeiboMessage();  
        TextObject textObject = new TextObject();  
        
        textObject.text = shareText;  
        //url 设置
        textObject.actionUrl = shareUrl;
        weiboMessage.mediaObject = textObject;  
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();  
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;  
        
        AuthInfo authInfo = new AuthInfo(this, weiboAppId, REDIRECT_URL, SCOPE);
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";  
        if (accessToken != null) { 
        	token = accessToken.getToken(); 
        }  
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new AuthListener() {
        	
        	@Override
        	public void onWeiboException(WeiboException e) {
        	}
        	
        	@Override
        	public void onComplete(Bundle bundle) {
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
	 * 分享到QQ
	 */
	private void shareToQQ(String shareContent,String shareUrl){
		final Bundle qq = new Bundle();
        String content = "";
        int endIdx = shareContent.indexOf("http");
        if(endIdx !=-1){
        	content = shareContent.substring(0, endIdx);
        }
        qq.putString(QQShare.SHARE_TO_QQ_TITLE, shareContent);
        qq.putString(QQShare.SHARE_TO_QQ_SUMMARY,content);
        qq.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
        final Activity activity = this;
        new Thread(new Runnable(){
            @Override
            public void run(){
                mQqShare.shareToQQ(activity, qq, new IUiListener() {
					
					@Override
					public void onError(UiError error) {
						
					}
					
					@Override
					public void onComplete(Object response) {
						
					}
					
					@Override
					public void onCancel() {
						
					}
				});
            }
        }).start();

	}
	
	/**
	 * 分享到QQ空间
	 */
	private void shareToQzone(String shareContent, String shareUrl){
		 final Bundle qzone = new Bundle();
	        int shareType = QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT;
	        String content = "";
	        int endIdx = shareContent.indexOf("http");
	        if(endIdx !=-1){
	        	content = shareContent.substring(0, endIdx);
	        }
	        qzone.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, shareType);
	        qzone.putString(QzoneShare.SHARE_TO_QQ_TITLE, content); 
	        qzone.putSerializable(QzoneShare.SHARE_TO_QQ_SUMMARY, content);
	        qzone.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
	        ArrayList<String> imageUrls = new ArrayList<String>();
	        qzone.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
	        
	        final Activity activity = this;
	        new Thread(new Runnable(){
	            @Override
	            public void run(){
	                mQzoneShare.shareToQzone(activity, qzone, new IUiListener() {
						
						@Override
						public void onError(UiError error) {
							Log.i("AppLog", error.errorMessage);
						}
						
						@Override
						public void onComplete(Object response) {
						}
						
						@Override
						public void onCancel() {
							
						}
					});
	            }
	        }).start();
	}
	
	 @Override
	 protected void onStart() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		ConnectivityManager cm =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mInternetInfo = cm.getActiveNetworkInfo();
		
		if(mInternetInfo==null ||!mInternetInfo.isConnected()){
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			builder.setTitle("提醒");
			builder.setMessage("当前网络不可用，点击确定设置网络");
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClassName("com.android.settings", "com.android.settings.Settings");
							startActivity(intent);
						}
			});
			builder.create().show();
		}
		super.onStart();
	}
	 
	 class AuthListener implements WeiboAuthListener {
		 
		    @Override
		    public void onComplete(Bundle values) {
		        // 从 Bundle 中解析 Token
		        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		        if (mAccessToken.isSessionValid()) {
		            // 显示 Token
		            updateTokenView(false);
		            
		            // 保存 Token 到 SharedPreferences
		            AccessTokenKeeper.writeAccessToken(HomeActivity.this, mAccessToken);
		        } else {
		            // 授权失败时可能会收到 Code
		            String code = values.getString("code");
		            String message = getString(com.android.pelvinor36.R.string.weibosdk_demo_toast_auth_failed);
		            if (!TextUtils.isEmpty(code)) {
		                message = message + "\nObtained the code: " + code;
		            }
		            Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG).show();
		        }
		    }
		 
		    @Override
		    public void onCancel() {
		        Toast.makeText(HomeActivity.this, "取消授权", Toast.LENGTH_LONG).show();
		    }
		 
		    @Override
		    public void onWeiboException(WeiboException e) {
		        Toast.makeText(HomeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		    }
	 }
	 
	 private void updateTokenView(boolean hasExisted) {
		    String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
		            .format(new Date(mAccessToken.getExpiresTime()));
		    String format = getString(com.android.pelvinor36.R.string.weibosdk_demo_token_to_string_format_1);
		    mTokenText.setText(String.format(format, mAccessToken.getToken(), date));
		    
		    String message = String.format(format, mAccessToken.getToken(), date);
		    if (hasExisted) {
		        message = getString(com.android.pelvinor36.R.string.weibosdk_demo_token_has_existed) + "\n" + message;
		    }
		    mTokenText.setText(message);
		}

		@Override
		public void onResponse(BaseResponse baseResp) {
			 switch (baseResp.errCode) {
		        case WBConstants.ErrorCode.ERR_OK:
		            Toast.makeText(this, com.android.pelvinor36.R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
		            break;
		        case WBConstants.ErrorCode.ERR_CANCEL:
		            Toast.makeText(this, com.android.pelvinor36.R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
		            break;
		        case WBConstants.ErrorCode.ERR_FAIL:
		            Toast.makeText(this, 
		                    getString(com.android.pelvinor36.R.string.weibosdk_demo_toast_share_failed) + baseResp.errMsg, 
		                    Toast.LENGTH_LONG).show();
		            break;
		        default:
		            break;
		    }
		}

	public class JS_Info_versionCode {  
		public JS_Info_versionCode() {  
		}  

		@JavascriptInterface
		public int versionCode() throws Exception {
			return 2;
		} 

		
	}
	public class JsInfo {  
		public JsInfo() {  
		}  

		@JavascriptInterface
		public String VersionName() throws Exception {  
			PackageManager packageManager = getPackageManager();  
			// getPackageName()是当前应用的包名   
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);  
			return packInfo.versionName;//返回版本名
		}  
	}
    private class MyWebViewDownLoadListener implements DownloadListener { 
        	 
      @Override 
      public void onDownloadStart(String url, String userAgent, 
    		  String contentDisposition,String mimetype,long contentLength) { 
    	  
    	  Uri uri = Uri.parse(url);
    	  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	  startActivity(intent);
      }
    }
	 /**
	  * 加载web
	  */
	 public class HomeWebViewClient extends WebViewClient {
	         @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
	             Log.i("webviewtest", "shouldOverrideUrlLoading: "+url);
	             return false;
	         }

	         @Override
	         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	             
	             super.onReceivedError(view, errorCode, description, failingUrl);
	             Log.i("onPageStarted", "错误");
	             view.setVisibility(View.GONE);
	         }

	         @Override
	         public void onPageStarted(WebView view, String url, Bitmap favicon) {
	 				 Log.i("onPageStarted", "onPage               Started"+HomeActivity.url);
	                 super.onPageStarted(view, url, favicon);

	         }
	         @Override
	         public void onPageFinished(WebView view, String url) {
	        	 Log.i("onPageFinished", "onPageFinished>>>>>>" + url);
	 				view.setVisibility(View.VISIBLE);
	                 super.onPageFinished(view, url);					
	         }
	 }
	 
	 private void loadAccessToken(){
		 Map<String, Object> params = new HashMap<String, Object>();
		 params.put("appid", "android");
		 params.put("secret", "YOUR_APP_SECRET");
		 String url =UrlTool.buildUrl("http://h.portal-host.example/Api/get_token?", params);
		 StringRequestGet request = new StringRequestGet(url, new Response.Listener<String>() {
			 
				@Override
				public void onResponse(String response) {
					try {
						Constant.mAcessToken = new JSONObject(response).optString("access_token",""); 
						PreferenceUtil.putPreference(mContext, "_AccessToken", Constant.mAcessToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			getRequestQueue().add(request);
	 }
	 
	 private PopupWindow mPop = null;
	 
	 public void hideMorePop(){
		 if(null != mPop){
			 mPop.dismiss();
			 btn_right_top.startAnimation(MyAnimations.getRotateAnimation(-45, 0, 300));
			 mPop = null;
		 }
	 }
	 
	 public boolean isMorePopShowing(){
		 return null == mPop ? false : mPop.isShowing();
	 }
	 @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hideMorePop();
	}
	public void showMorePop(){
		if(null != mPop){
			mPop.dismiss();
			mPop = null;
		}
		goToMessageActivity();//打开消息中心页面
	}
	
	Handler handler;

	private void doLayoutMsg() {
        Intent intent = new Intent(this, MipcaActivityCapture.class);
		startActivity(intent);
	}
	
	private void goToMessageActivity() {
		Intent intent = new Intent(this, MessageActivity.class);
		startActivity(intent);
	}



	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}

/*
 * Hosts an app web page in a WebView and bridges its JavaScript to native actions such as login,
 * after-sale address, Alipay payment, VIP upgrade, sharing, maps and store pages. Pages call
 * JsHandler.VersionName with a JSON string whose "type" field picks the action. That call runs on
 * the WebView's bridge thread, so most actions are posted to mainHandler or mHandler, which start
 * activities or queue Volley POST requests. Payment fetches or creates an OrderInfo, keeps it in
 * mCurrOrder, signs it and runs PayTask on a worker thread; the result comes back through mHandler
 * to choose the success or failure page. onCreate runs getLocation, initData, initUI and
 * initWebView in that order because initWebView needs the WebView that initUI finds.
 */
package com.pelvinor.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.AlipayPayUtil;
import com.alipay.sdk.pay.demo.PayResult;
import com.android.pelvinor.MapActivity;
import com.android.pelvinor.model.OrderInfo;
import com.android.pelvinor.model.PayModel;
import com.android.pelvinor.model.ShopAddrModel;
import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.pelvinor36.R;
import com.google.gson.Gson;
import com.pelvinor.application.MyApplication;
import com.pelvinor.base.ParentActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.manager.ShareManager;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.NewMyWebViewActivity;
import com.pelvinor.ui.ShopAddressActivity;
import com.pelvinor.util.JsonParser;
import com.pelvinor.util.MD5;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestGet;
import com.pelvinor.volley.StringRequestPost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondLevelPageActivity extends ParentActivity {
    public static final String PARTNER = "";

    public static final String SELLER = "";

    public static final String RSA_PRIVATE = "";

	public static final String RSA_PUBLIC = "";

	/**
	 * Message code used by the pay() worker thread to hand the raw PayTask result string to
	 * mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;
	WebView             wv;
	SwipeRefreshLayout  swipe_layout;
    /**
     * Order most recently fetched or created for payment. It is set just before pay() starts and
     * is read by mHandler to pick success_url or fail_url, so a second payment started before the
     * first returns replaces it.
     */
    OrderInfo mCurrOrder;
	/**
	 * Intent extra key: this class reads its own start link from it, and it also carries the URL
	 * to NewMyWebViewActivity.
	 */
	public static final String Link_Tag = "LINK";
	
	String    mUrl = "";
	String    mLink = "";
	
	/**
	 * Global JavaScript names under which JsHandler and JsInfo are exposed; page scripts must use
	 * exactly these names.
	 */
	private static final String JS_Info_Name = "_WebView_JS_Common";
	private static final String JS_Info_GPS = "_WebView_JS_Info";
	
	/**
	 * Message codes posted by the JS bridge. MSG_JS_MAP_SHOP is handled by mHandler, and the
	 * others handled here go to mainHandler.
	 */
	private static final int    MSG_JS_PAY = 3;
	private static final int    MSG_JS_LOGIN = 4;
	private static final int    MSG_JS_REDIRECT = 5;
	private static final int    MSG_JS_SHARE = 6;
	private static final int    MSG_JS_PAY_VIP = 7;
	public  static final int    MSG_JS_MAP_SHOP = 8;
	public  static final int    MSG_JS_ABOUT = 9;
	public  static final int    MSG_JS_SHOUHU = 10;
	public  static final int    MSG_JS_SHARESHOP = 11;
	/**
	 * Order id from the last "pay" request from JavaScript. It is written on the bridge thread
	 * before the message is posted.
	 */
	String mOId = "";
	
	/**
	 * Filled in by getCustomString's response. It stays null until the response arrives, and it
	 * keeps its old value if parsing fails.
	 */
	private String customUrl;
	
	/**
	 * Null until getLocation finds a last known fix; JsInfo reports these values as they are, so a
	 * page can receive "null,null".
	 */
	@SuppressWarnings("unused")
	private Double latitude;
	@SuppressWarnings("unused")
	private Double longitude;
	/**
	 * Set only when GPS is off and network updates are requested; kept so onDestroy can unregister
	 * it.
	 */
	private LocationListener locationListener;
	
	/**
	 * Created on the thread that builds the activity (the main thread). It receives the payment
	 * result, the account check result and the map request, so all three touch the UI safely.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw result string into status, result text and trade
				// number. Status "9000" counts as success.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				Log.i("PayLog", "resultInfo = " + resultInfo);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(SecondLevelPageActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					
					// 向服务器传入支付成功
					String out_trade_no = payResult.getOutTradeNo();
					String order_id = mCurrOrder.getO_id();
					// The server call is fire-and-forget: the success page below loads whatever
					// the notification's outcome.
					noticeServerAfterPaySuccess(out_trade_no, mOId, "alipaywap");
					
					if (mCurrOrder != null && !TextUtils.isEmpty(mCurrOrder.getSuccess_url())) {
						wv.loadUrl(mCurrOrder.getSuccess_url());
					}
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// For a pending result neither URL is loaded, so the page stays where it
						// was.
						Toast.makeText(SecondLevelPageActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(SecondLevelPageActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						if (mCurrOrder != null && !TextUtils.isEmpty(mCurrOrder.getFail_url())) {
							wv.loadUrl(mCurrOrder.getFail_url());
						}
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// msg.obj is the Boolean from check(), so the toast shows "true" or "false".
				Toast.makeText(SecondLevelPageActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_JS_MAP_SHOP:
				// The address comes from a "mapgps" bridge request parsed by Gson.
				MapActivity.goToMapActivity(SecondLevelPageActivity.this, (ShopAddrModel) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Moves bridge requests onto the main thread, where starting activities and issuing UI work is
	 * allowed.
	 */
	public Handler mainHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case MSG_JS_PAY:
				{
					PayModel pay = (PayModel)msg.obj;
					// Fetches the full order from the server first; pay() runs only from that
					// response.
					getOrderInfo(pay);
					break;
				}
				case MSG_JS_LOGIN:
				{
					goToLogin((String)msg.obj);
					break;
				}
				case MSG_JS_REDIRECT:
				{
					goToRedirect((String)msg.obj);
					break;
				}
				case MSG_JS_SHOUHU:
				{
					goToShouhu((String)msg.obj);
					break;
				}
				case MSG_JS_SHARE:
				{
					loadShareDataByType((String)msg.obj);
					break;
				}
				case MSG_JS_PAY_VIP:
				{
					createUpgradeVipOrder();
					break;
				}
				default:
					break;
			}
		}	
	};

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_level_page);
		getLocation();
		initData();
		initUI();
		initWebView();
		// A null URL or an app page loads in this WebView. For example, an external link from the
		// home page opens in the system viewer and this screen closes at once.
		if (mUrl == null || Utils.getInstance().isAppPage(mUrl)) {
			loadurl(wv, mUrl);
		} else { // 其他网站 (如首页里的外部链接) 交给系统, 不在带JS桥的WebView中打开
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
			finish();
		}
		updateShareBtnState(mUrl);
		// 获取CustomString
		getCustomString("19","123");
	}

	/**
	 * With GPS on, only the last known GPS fix is read and no updates are requested. With GPS off,
	 * network updates are requested and the last known network fix is read. Updates delivered to
	 * the listener are only logged, so latitude and longitude come only from the fix read here.
	 */
	private void getLocation() {

		// Get the location manager
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
        	Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
            	latitude = location.getLatitude();
            	longitude = location.getLongitude();
            }
        } else {
    		// Define a listener that responds to location updates
    		locationListener = new LocationListener() {
        	    public void onLocationChanged(Location location) {
        	    	// Called when a new location is found by the network location provider.
        	    	if (location != null) {
							Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
						}
        	    }

        	    public void onStatusChanged(String provider, int status, Bundle extras) {}

        	    public void onProviderEnabled(String provider) {}

        	    public void onProviderDisabled(String provider) {}
        	};
    		// Register the listener with the Location Manager to receive location updates
    		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
    		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    		if (location != null) {
    			latitude = location.getLatitude();
            	longitude = location.getLongitude();
            }
        }
        
	}

	
	
	@Override
	protected void onReadBundle(Bundle savedInstanceState) {
		// TextUtils.isEmpty later treats a missing extra (null) the same as an empty link.
		super.onReadBundle(savedInstanceState);
		if (getIntent() != null) {
			mLink = getIntent().getStringExtra(Link_Tag);
		}
	}

	protected void initData() {
		super.initData();
		// Null when the extra is absent; onCreate then still passes it to loadurl.
		mUrl = getIntent().getStringExtra("Second_Level_Url");
		Log.i("WebPage", "mUrl = " + mUrl);
		ShareManager.getInstance().initialize(this);
	}

	protected void initUI() {
		super.initUI();
		wv = (WebView) findViewById(com.android.pelvinor36.R.id.wv);
	}
	/**
	 * 
	 * @param av_id 小喇叭id
	 * 
	 * @param jid cid
	 */
	private void getCustomString(final String av_id, final String jid) {
		// Sends a GET with an expiring key; the parsed response lands in customUrl.
		final UUID uuid = UUID.randomUUID();
		final String av_uuid = MD5.getMD5String(uuid.toString());
    	final boolean isFirstLoad = PreferenceUtil.getPreferenceBoolean(getApplicationContext(),
    			"Key_Is_First", true);
		/* 1. uuid11(用户唯一识别码，首次uuid11=自己生成的uuid) */
		String shareString = "";
		if (isFirstLoad) {
			shareString = av_uuid;
		} else {
			shareString = PreferenceUtil.getPreference(getApplicationContext(), "Key_VCID");
		}
		/* 6. expiretime(超时时间) */
		String expiretime = Long.toString(System.currentTimeMillis() + 150);
		String splice = Constant.token + expiretime;
		// The key is the MD5 of Constant.token followed by the expiry string, so the server can
		// recompute it from the same token and the expiretime sent beside it.
		String key = MD5.getMD5String(splice);
		Map<String, Object> property = new HashMap<String, Object>();
		property.put("key", key); // key = MD5(token + Time)
    	property.put("expiretime", expiretime);
    	property.put("av_id", av_id);
    	property.put("jid", jid);
    	
		final String url = UrlParser.getCompleteUrl("http://h.shopapp.example/Api/activeShare?", property);
		StringRequestGet request = new StringRequestGet(url, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Volley delivers responses on the main thread by default, so this
							// write does not race with UI code.
							customUrl = JsonParser.paraseCustomString(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("WebPage", "telServerCid---error = " + error.getMessage());
					}
				});
		MyApplication.getInstance();
		MyApplication.getRequestQueue().add(request);
	}

	public void initWebView() {

		// Any script in any page this WebView loads can reach both objects. The routing in
		// shouldOverrideUrlLoading below decides which pages stay here.
		wv.addJavascriptInterface(new JsHandler(), JS_Info_Name);
		wv.addJavascriptInterface(new JsInfo(), JS_Info_GPS);
		wv.setBackgroundColor(Color.TRANSPARENT); // 此处，webview的背景颜色就透明了
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		wv.getSettings().setBlockNetworkImage(false);
		WebChromeClient client = new WebChromeClient();
		wv.setWebChromeClient(client);
		wv.setWebViewClient(new MyWebViewClient());
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.getSettings().setBlockNetworkImage(false);
		WebSettings webSettings = wv.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Later setters override earlier ones: the cache mode ends as LOAD_DEFAULT, and the layout
		// algorithm ends as NARROW_COLUMNS.
		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setBlockNetworkImage(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 设置是否可缩放
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("WebPage", "secondlevelpageactivity-----------shouldOverride-------url = " + url);
				boolean result = true;
				if (url.startsWith(WebView.SCHEME_MAILTO) || url.startsWith("geo:") || url.startsWith(WebView.SCHEME_TEL)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					SecondLevelPageActivity.this.startActivity(intent);
					// The system app handles the link; goBack then steps off the page that
					// triggered it.
					wv.goBack();
				} else if (Utils.getInstance().isHomePage(url)) {
					exit();
				} else if (Utils.getInstance().isUserCenterPage(url)) {
					// Hands the URL back to the caller as the "URL" result extra and closes, so
					// the caller can open the user center itself.
					Intent intent = new Intent(SecondLevelPageActivity.this, MyActivity.class);
					intent.putExtra("URL", url);
					setResult(RESULT_OK, intent);
					finish();
				} else if (!Utils.getInstance().isAppPage(url)) { // 其他网站交给系统, 不在带JS桥的WebView中打开
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					loadurl(view, url);
					result = false;
				}
				return result;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				Log.i("WebPage", "onPageFinished, url = " + url);
				// Runs after every page load, including back navigations handled by the WebView.
				updateShareBtnState(url);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
		});
		if (!TextUtils.isEmpty(mLink)) {
			if (mLink.contains("?")) {
				wv.loadUrl(mLink + "&utoken=" + Constant.mUToken );
			} else {
				wv.loadUrl(mLink + "?utoken=" + Constant.mUToken );
			}
        } 
	}
	
	protected boolean isNeedShare() {
		return true;
	}

	/**
	 * Loads a URL into a WebView. onCreate and the app-page branch of the routing both use it.
	 */
	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first walks the WebView history, then closes an open share popup, and only then
		// goes to the default handling, which can close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			updateShareBtnState(wv.getUrl());
		} else if (keyCode == KeyEvent.KEYCODE_BACK && isShowingSharePop()) {
			dismissSharePop();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void onResume() {
		super.onResume();
		// Pauses and resumes the WebView together with the activity, so its processing does not
		// run while the screen is hidden.
		wv.onResume();
	}

	public void onPause() {
		super.onPause();
		wv.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (locationListener != null) { // 关闭时停止位置更新, 不再持有本页面
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("PayLog", "url = " + url);
			// Only logs the URL; the decision is left to the default WebViewClient behaviour.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();  // 证书校验失败时不继续加载
        }
    }

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to the system as a view intent. If no app can handle the URI,
			// startActivity throws ActivityNotFoundException.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void updateShareBtnState(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
	}

	/**
	 * Called straight from the bridge thread for "sharegood"; only the queueing happens there. The
	 * response must contain linkurl, title, description and img; if any is missing, getString
	 * throws and no menu is shown.
	 */
	private void loadShareData(String gid) {
		String url = String.format("https://h.shopapp.example/Api/shareGoods?access_token=%s", Constant.mAcessToken);

		Map<String, String> param = new HashMap<String, String>();
		param.put("utoken", Constant.mUToken);
		param.put("gid", gid);
		
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String shareUrl = obj.getString("linkurl");
					String shareContent = obj.getString("title");
					String description = obj.getString("description");
					String img = obj.getString("img");
					showSharePopMenu(shareContent, shareUrl, img, description);
				} catch (JSONException e) {

				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(mContext, "请求失败," + error.getMessage());
			}
		};

		StringRequestPost request = new StringRequestPost(url, param, listener, errorListener);
		getRequestQueue().add(request);
	}
	

	/**
	 * Shared by the share and VIP requests: it reports the Volley error text in a toast.
	 */
	private ErrorListener requestErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.show(mContext, "请求失败," + error.getMessage());
		}
	};

	// 邀请、分享商家：取服务器的分享内容，打开分享菜单
	private void loadShareDataByType(String type) {
		String url = String.format("https://h.app.example/Api/Index/shareData?access_token=%s", Constant.mAcessToken);

		Map<String, String> param = new HashMap<String, String>();
		if (!TextUtils.isEmpty(Constant.mUToken)) {
			param.put("utoken", Constant.mUToken);
		}
		param.put("type", type);

		Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					showSharePopMenu(obj.getString("title"), obj.getString("linkurl"), obj.getString("img"),
							obj.optString("description"));
				} catch (JSONException e) {
				}
			}
		};
		getRequestQueue().add(new StringRequestPost(url, param, listener, requestErrorListener));
	}

	// 开通vip：服务器生成vip订单，再去支付
	private void createUpgradeVipOrder() {
		String url = String.format("https://h.app.example/Api/User/createVipOrder?access_token=%s", Constant.mAcessToken);

		Map<String, String> param = new HashMap<String, String>();
		param.put("utoken", Constant.mUToken);

		Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				OrderInfo order = new Gson().fromJson(response, OrderInfo.class);
				if (order != null) {
					mCurrOrder = order;
					pay(order);
				}
			}
		};
		getRequestQueue().add(new StringRequestPost(url, param, listener, requestErrorListener));
	}

	public void pay(OrderInfo order) {
		// The order fields become an order string, which is then signed. The final payInfo is
		// orderInfo + &sign="<URL-encoded signature>"& + sign type.
		String orderInfo = AlipayPayUtil.getOrderInfo(order.getTitle(), order.getSname(), order.getO_price(), order.getO_id(), order.getNotify_url());

		/**
		 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
		 */
		Log.i("PayLog", "before...sign");
		String sign = AlipayPayUtil.sign(orderInfo);
		Log.i("PayLog", "after...sign = " + sign);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this catch is not reached in practice.
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayPayUtil.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(SecondLevelPageActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 查询支付宝账户是否存在于系统
	 * 
	 */
	public void check(View v) {
		// The account check also blocks, so it runs on its own thread. Its Boolean result reaches
		// mHandler as SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(SecondLevelPageActivity.this);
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
	
	private void getOrderInfo(PayModel model) {
		
		// Sends utoken and the order id from the page. The OrderInfo response is stored in
		// mCurrOrder and paid. Errors are only printed to standard output.
		String url = String.format("https://h.shopapp.example/Api/orderinfo?access_token=%s", Constant.mAcessToken);
		
		Map<String, String> param = new HashMap<String, String>();
		
		param.put("utoken", Constant.mUToken);
		param.put("oid", model.getOrder_id());

		Listener<String> listener = new Listener<String>() {  
            @Override  
            public void onResponse(String response) { 
            	Log.i("PayLog", "getOrderInfo, response = " + response);
            	Gson gson = new Gson();
            	OrderInfo order = gson.fromJson(response, OrderInfo.class);
            	if (order != null) {
            		mCurrOrder = order;
            		pay(order);
            	}
            }  
        };  
  
        ErrorListener errorListener = new ErrorListener() {  
            @Override  
            public void onErrorResponse(VolleyError error) {  
                    System.out.println("1111111111111111" + error  
                                    + "22222222222222222");  
            }  
    	};  
        StringRequestPost request = new StringRequestPost(url, param,  
        				listener, errorListener);  
        getRequestQueue().add(request);  
	}
	
	
	private void goToLogin(String linkurl) {
		Intent intent = new Intent(this, WXEntryActivity.class);
		// The page's return link travels as "_back_url" for the login screen.
		intent.putExtra("_back_url", linkurl);
		startActivity(intent);
	}
	
	
	private void goToShouhu(String linkurl) {
		// A logged-out user is sent to login without a return link. A logged-in user goes to the
		// address screen with it.
		if (TextUtils.isEmpty(Constant.mUToken)) {
			Intent intent = new Intent(this, WXEntryActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ShopAddressActivity.class);
			intent.putExtra("_back_url", linkurl);
			startActivity(intent);
		}
	}
	
	private void goToNewMyWebViewActivity(String url) {
		Intent intent = new Intent(this, NewMyWebViewActivity.class);
		// Passes the URL under Link_Tag, the same key this class reads its own mLink from.
		intent.putExtra(Link_Tag, url);
		startActivity(intent);
	}
	
	
	public class JsInfo {
		
    	@JavascriptInterface
    	public String VersionName(String geolocation){
    		// The argument is ignored. The result is "longitude,latitude" with longitude first;
    		// for example, "116.4,39.9".
    		return String.valueOf(longitude)+","+String.valueOf(latitude);
    	}
    }

	public class JsHandler{
    	@SuppressWarnings("deprecation")
		@JavascriptInterface
    	public String VersionName(String params){
			try {
				JSONObject json = new JSONObject(params);
				String type = json.optString("type");
				if (TextUtils.isEmpty(type)) {
					return "";
				}
				if ("login".equals(type)) {

					String linkurl = json.optString("linkurl");
					
					// When not logged in, login is opened through mainHandler and the page gets an
					// empty string right away. The token reaches the page only on a later call.
					if (TextUtils.isEmpty(Constant.mUToken)) {
						Message msg = new Message();
						msg.what = MSG_JS_LOGIN;
						msg.obj = linkurl;
						mainHandler.sendMessage(msg);
						return "";
					} else {
						return Constant.mUToken;
					}
					
				} else if ("getutoken".equals(type)) {
					String linkurl = json.optString("linkurl");
					
					// Returns the token when present; otherwise returns an empty string without
					// opening login.
					if (TextUtils.isEmpty(Constant.mUToken)) {
						Message msg = new Message();
						msg.what = MSG_JS_LOGIN;
						msg.obj = linkurl;
						return "";
					} else {
						return Constant.mUToken;
					}
					
				} else if ("address".equals(type)) { // 售后地址
					String linkurl = json.optString("linkurl");
					Message msg = new Message();
					msg.what = MSG_JS_SHOUHU;
					msg.obj = linkurl;
					mainHandler.sendMessage(msg);
				} else if ("pay".equals(type)) {   // 支付宝支付
										
					Gson gson = new Gson();
					// The whole params JSON maps to PayModel. mOId is saved here for the server
					// notice after a successful payment.
					PayModel pay = gson.fromJson(params, PayModel.class);
					Message msg = new Message();
					mOId = pay.getOrder_id();
					msg.obj = pay;
					msg.what = MSG_JS_PAY;
					mainHandler.sendMessage(msg);
				} else if ("redirect".equals(type)) {
					// A missing "data" field gives an empty string, which goToRedirect ignores.
					String dst = json.optString("data");
					Message msg = new Message();
					msg.obj = dst;
					msg.what = MSG_JS_REDIRECT;
					mainHandler.sendMessage(msg);
				} else if ("invite".equals(type) || "shareshop".equals(type)) {
					Message msg = new Message();
					msg.obj = type;
					msg.what = MSG_JS_SHARE;
					mainHandler.sendMessage(msg);
				} else if ("upgradevip".equals(type)) { // 付费升级vip的购买商品
					Message msg = new Message();
					msg.obj = type;
					msg.what = MSG_JS_PAY_VIP;
					mainHandler.sendMessage(msg);
	            } else if ("getVersion".equals(type)) {
                    
                    PackageManager packageManager = getPackageManager();  
                    PackageInfo packInfo;
                    	// The version name of this app's own package. NameNotFoundException is
                    	// caught below and yields an empty string.
                    	packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    return packInfo.versionName;
	            
				} else if ("mapgps".equals(type)) {
					Gson gson = new Gson();
					ShopAddrModel addr = gson.fromJson(params, ShopAddrModel.class);
					Message msg = new Message();
					msg.what = MSG_JS_MAP_SHOP;
					msg.obj = addr;
					// Sent to mHandler rather than mainHandler, because only mHandler handles
					// MSG_JS_MAP_SHOP.
					mHandler.sendMessage(msg);
				} else if ("sharegood".equals(type)) {
					String gid = json.optString("gid");
					loadShareData(gid);
				} else if ("enterstore".equals(type)) { // 跳转店铺
					String url = json.optString("url");
					if (Utils.getInstance().isAppPage(url)) { // utoken只带给本应用的网页
						// For example, ".../store/5" becomes ".../store/5/utoken/T". Other URLs
						// open unchanged.
						url += "/utoken/" + Constant.mUToken;
					}
					
					goToNewMyWebViewActivity(url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
    	
    		// Actions that post messages or start requests all end here with an empty string;
    		// their results never return to the page through this call.
    		return "";
    	}
	};
	
	private void goToRedirect(String dst) {
		// Only "userindex" acts. Any other value, including an empty one, leaves the screen as it
		// is.
		if (dst.equals("userindex")) {
			finish(); // 关闭当前界面，返回到个人中心
		}
	}
	
	private void noticeServerAfterPaySuccess(String tradeNo, String oid, String type) {
		// Sends utoken, the trade number under the "oid" key, and the payment way under "pway".
		// The response text is shown as a toast without parsing.
		String url = String.format("https://h.shopapp.example/Api/paysuccess?access_token=%s", Constant.mAcessToken);
		
		Map<String, String> param = new HashMap<String, String>();
		
		param.put("utoken", Constant.mUToken);
		param.put("oid", tradeNo);
		param.put("pway", type);
		
		Listener<String> listener = new Listener<String>() {  
            @Override  
            public void onResponse(String response) { 
            	ToastUtil.show(mContext,response);
            	Log.i("PayLog", "noticeServerAfterPaySuccess = " + response);
            }  
        };  
  
        ErrorListener errorListener = new ErrorListener() {  
            @Override  
            public void onErrorResponse(VolleyError error) {  
                    Log.i("PayLog", "error = " + error.getMessage());
            }  
    	};  
        StringRequestPost request = new StringRequestPost(url, param,  
        				listener, errorListener);  
        getRequestQueue().add(request);  
		
	}
	
}

/*
 * Hosts a JavaScript-enabled WebView for the app's own pages and turns requests from page script
 * into native actions. The starting URL comes from the LINK extra; links that isAppPage rejects go
 * to the system, while app pages load with the user token appended. Page script calls JsBridge,
 * which posts messages to mainHandler on the main thread, and those messages drive payment, login,
 * sharing, map and close actions. Payment runs as a chain: the order is fetched from the server
 * and stored in mCurrOrder, then signed and passed to the Alipay SDK on a worker thread. The
 * result comes back through mHandler, which reads mCurrOrder to choose a follow-up page.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.AlipayPayUtil;
import com.alipay.sdk.pay.demo.PayResult;
import com.android.pelvinor.MapActivity;
import com.android.pelvinor.js.JsBridge;
import com.android.pelvinor.model.OrderInfo;
import com.android.pelvinor.model.PayModel;
import com.android.pelvinor.model.ShopAddrModel;
import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class NewMyWebViewActivity extends BaseActivity {
	
	/**
	 * Name under which the JsBridge object is visible to page JavaScript through
	 * addJavascriptInterface.
	 */
	private static final String JS_Info_Name = "_WebView_JS_Common";
	private static final int MSG_JS_PAY = 3;
	private static final int MSG_JS_LOGIN = 4;
	private static final int MSG_JS_REDIRECT = 5;
	private static final int MSG_JS_INVITE = 6;
	public static final int MSG_JS_SHARESHOP = 7;
	public static final int MSG_JS_DIANPU = 8;
	WebView webview;
	/**
	 * Start URL taken from the LINK extra; it may be null when the extra is absent, which every
	 * TextUtils.isEmpty check below tolerates.
	 */
	String mLink = "";
	String mOId = "";
	/**
	 * Extra key read in onReadBundle; goToNewMyWebViewActivity writes the same key as a literal,
	 * so the two must stay equal.
	 */
	public static final String Link_Tag = "LINK";
	TextView tv_alert;

	@Override
	public void onClick(View v) {
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_single_web_view;
	}

	@Override
	protected void onReadBundle(Bundle savedInstanceState) {
		super.onReadBundle(savedInstanceState);
		if (getIntent() != null) {
			mLink = getIntent().getStringExtra(Link_Tag);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {
		webview = (WebView) findViewById(R.id.webview);
		tv_alert = (TextView) findViewById(R.id.tv_alert);
	}

	@Override
	protected void userCall() {
		// Returning here skips initWebView entirely, so no JS bridge is installed and nothing is
		// loaded for such a link.
		if (!TextUtils.isEmpty(mLink) && !Utils.getInstance().isAppPage(mLink)) {
			// 其他网站交给系统, 不在带JS桥的WebView中打开, 也不带utoken
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
			finish();
			return;
		}
		//添加WebView的配置
		initWebView();
		if (!TextUtils.isEmpty(mLink)) {
			if(mLink.contains("?")) {
				webview.loadUrl(mLink+ "&utoken=" + Constant.mUToken);
			} else {
				webview.loadUrl(mLink+ "?utoken=" + Constant.mUToken);
			}
		}
	}

	/**
	 * Baseline settings: JavaScript and DOM storage on for the web app, zoom off, and wide
	 * viewport with overview mode so pages fit the screen width.
	 */
	private void initDefaultWebViewSetting() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true); // 开启js
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}

	private void initWebView() {
		initDefaultWebViewSetting();
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		WebSettings settings = webview.getSettings();
		WebSettings webSettings = webview.getSettings();
		// Replaces the LOAD_DEFAULT cache mode set in initDefaultWebViewSetting, so pages are
		// fetched from the network instead of the cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JsBridge forwards script calls as messages to mainHandler; the handler already exists
		// here because field initializers run before this method.
		webview.addJavascriptInterface(new JsBridge(mainHandler),
				JS_Info_Name);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("?")) {
					webview.loadUrl(url + "&utoken=" + Constant.mUToken);
				} else {
					webview.loadUrl(url + "?utoken=" + Constant.mUToken);
				}
				return true;
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("?")) {
					webview.loadUrl(url + "&utoken=" + Constant.mUToken);
				} else {
					webview.loadUrl(url + "?utoken=" + Constant.mUToken);
				}
				return true;
			}
		});
		// Installed last, this client replaces every client set above, so its rule decides link
		// handling; app pages load as given with no utoken added, and true is returned in both
		// branches so the WebView never loads the URL by itself.
		webview.setWebViewClient(new WebViewClient() {  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// 邮件、地图、电话链接和其他网站交给系统处理，本应用的网页在WebView中加载
		        if (url.startsWith("mailto:")|| url.startsWith("geo:") || url.startsWith("tel:") || !Utils.getInstance().isAppPage(url)) {  
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
		            startActivity(intent);  
		        } else {  
		            view.loadUrl(url);
		        }  
		        return true;  
		    }  
		});  
		 
		if (!TextUtils.isEmpty(mLink)) {
			if(mLink.contains("?")) {
				webview.loadUrl(mLink + "&utoken=" + Constant.mUToken);
			} else {
				webview.loadUrl(mLink + "?utoken=" + Constant.mUToken);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; only when there is no earlier page does the
		// activity handle the key and close.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logs each navigation and cancels loading on certificate errors; returning super's result
	 * leaves URL handling to the WebView.
	 */
	private class MyWebViewClient extends WebViewClient {		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("Guo", "url = " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();// 证书无效时不继续加载
		}
	}

	/**
	 * 用于处理下载的操作
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		/**
		 * Downloads are not saved by the app: the URL goes to whichever system app handles
		 * ACTION_VIEW, and the user agent, disposition, MIME type and length are not used.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			//解析生成Uri
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Order fetched in getOrderInfo; it is set before pay starts so the result handler can read
	 * its success and failure URLs.
	 */
	OrderInfo mCurrOrder;

	public static final String PARTNER = "";
	public static final String SELLER = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "";

	/**
	 * Message codes that let mHandler tell a payment result from an account check.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Receives Alipay SDK results from the worker threads in pay and check; being created on the
	 * main thread, it runs toasts and page loads there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				Log.i("Guo", "resultInfo = " + resultInfo);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(NewMyWebViewActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					String out_trade_no = payResult.getOutTradeNo();
					String oId = mCurrOrder.getO_id();
					noticeServerAfterPaySuccess(out_trade_no, mOId, "alipaywap");
					// A success page is loaded only when the order carries one.
					if (mCurrOrder != null
							&& !TextUtils.isEmpty(mCurrOrder.getSuccess_url()))
						webview.loadUrl(mCurrOrder.getSuccess_url());

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(NewMyWebViewActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(NewMyWebViewActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
						// Only a definite failure opens the order's failure page; the pending case
						// stays on the current page.
						if (mCurrOrder != null
								&& !TextUtils.isEmpty(mCurrOrder.getFail_url()))
							webview.loadUrl(mCurrOrder.getFail_url());
					}

				}

				break;
			}

			// Shows the boolean returned by checkAccountIfExist.
			case SDK_CHECK_FLAG: {
				Toast.makeText(NewMyWebViewActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	/** 处理JS桥发来的消息 */
	public Handler mainHandler = new Handler() {
		// Dispatches on msg.what and casts msg.obj to the type JsBridge posts for that code, so a
		// change to either code or payload in the bridge must be matched here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case JsBridge.MSG_JS_PAY:
				PayModel model = (PayModel) msg.obj;
				getOrderInfo(model);
				break;
			case JsBridge.MSG_JS_LOGIN:
				// 如果没有登录就去登录页面
				String linkurl = (String) msg.obj;
				goToLogin(linkurl);
				break;
			case JsBridge.MSG_JS_REDIRECT:
				String dst = (String) msg.obj;
				goToRedirect(dst);
				break;
			case JsBridge.MSG_JS_INVITE:
				String invite = (String) msg.obj;
				goToShare(invite);
				break;
			case JsBridge.MSG_JS_SHARESHOP:
				String gid = (String) msg.obj;
				loadShareData(gid);
				break;
			case JsBridge.MSG_JS_MAP_SHOP:
				ShopAddrModel sam = (ShopAddrModel) msg.obj;
				MapActivity.goToMapActivity(NewMyWebViewActivity.this, sam);
				break;
			case JsBridge.CLOSEL_JS_REDIRECT:
				String closel = (String) msg.obj;
				goToCLOSEL(closel);
				break;

			case JsBridge.MSG_JS_DIANPU:

				String sUrl = (String) msg.obj;
				goToNewMyWebViewActivity(Utils.getInstance().isAppPage(sUrl) ? sUrl + "/utoken/" + Constant.mUToken : sUrl);

				break;
			}
		};
	};
	/**
	 * Opens another instance of this screen on top, so closing it returns to the current page.
	 */
	private void goToNewMyWebViewActivity(String url) {
		Intent intent = new Intent(this,NewMyWebViewActivity.class);
		intent.putExtra("LINK", url);
		startActivity(intent);
	}
	
	/**
	 * First payment step: posts utoken and the page's order id, maps the JSON reply onto OrderInfo
	 * with Gson, stores it and starts pay; the error listener is empty, so a network failure
	 * starts no payment.
	 */
	private void getOrderInfo(final PayModel model) {
		String url = String.format("https://api.shop.example/Api/orderinfo?access_token=%s", Constant.mAcessToken);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("utoken", Constant.mUToken); 
		map.put("oid", model.getOrder_id());
		StringRequestPost request = new StringRequestPost(url, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("Guo", "getOrderInfo, response = " + response);
						Gson gson = new Gson();
						OrderInfo order = gson.fromJson(response,
								OrderInfo.class);
						if (order != null) {
							mCurrOrder = order;
							pay(order);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		getRequestQueue().add(request);
	}

	/**
	 * Builds the Alipay order string from the order fields, signs it, URL-encodes the signature
	 * and appends it together with the sign type to form payInfo.
	 */
	public void pay(OrderInfo order) {

		String orderInfo = AlipayPayUtil.getOrderInfo(order.getTitle(), order.getSname(),
				order.getO_price(), order.getO_id(), order.getNotify_url());

		Log.i("Guo", "before...sign");
		String sign = AlipayPayUtil.sign(orderInfo);
		Log.i("Guo", "after...sign = " + sign);

		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch is not
			// reached in practice.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AlipayPayUtil.getSignType();
		// PayTask.pay blocks while the Alipay screens are shown, so it runs on a new thread and
		// returns its result string to mHandler as an SDK_PAY_FLAG message.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(NewMyWebViewActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Asks the Alipay SDK on a worker thread whether an account exists and reports the answer
	 * through mHandler as SDK_CHECK_FLAG.
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(NewMyWebViewActivity.this);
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
	 * Opens the login screen with the page URL as _back_url and closes this screen.
	 */
	private void goToLogin(String linkurl) {
		Intent intent = new Intent(this,WXEntryActivity.class);
		intent.putExtra("_back_url", linkurl);
		startActivity(intent);
		finish();

	}

	// 邀请：取服务器的分享内容，打开分享菜单
	private void goToShare(String invite) {
		// Unlike the other requests here, utoken is added only when it is non-empty.
		String url = String.format("https://h.app.example/Api/Index/shareData?access_token=%s", Constant.mAcessToken);

		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(Constant.mUToken)) {
			map.put("utoken", Constant.mUToken);
		}
		map.put("type", "invite");
		StringRequestPost request = new StringRequestPost(url, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// getString throws when title, linkurl or img is missing, which lands
							// in the empty catch and shows no menu; description uses optString, so
							// its absence yields an empty string.
							JSONObject obj = new JSONObject(response);
							showSharePopMenu(obj.getString("title"), obj.getString("linkurl"), obj.getString("img"),
									obj.optString("description"));
						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(mContext, "请求失败，" + error.getMessage());
					}
				});
		getRequestQueue().add(request);
	}

	/**
	 * Closes the screen only for "userindex"; any other destination is ignored.
	 */
	private void goToRedirect(String dst) {
		if (dst.equals("userindex")) {
			finish();
		}

	}

	/**
	 * Same pattern as goToRedirect, keyed on "closeLife".
	 */
	private void goToCLOSEL(String dst) {
		if (dst.equals("closeLife")) {
			finish();
		}
	}

	/**
	 * 支付成功后通知服务器
	 * 
	 * @param tradeNo
	 *            来自支付宝，可以理解为支付宝对此次交易的流水号
	 * @param oid
	 *            订单ID
	 * @param type
	 *            目前是Alipay类型的
	 */
	private void noticeServerAfterPaySuccess(String tradeNo, String oid,
			String type) {
		String url = String.format("https://api.shop.example/Api/paysuccess?access_token=%s",
				Constant.mAcessToken);

		Map<String, String> map = new HashMap<String, String>();
		map.put("utoken", Constant.mUToken);
		map.put("oid", tradeNo);
		map.put("pway", type);
		StringRequestPost request = new StringRequestPost(url, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The raw server reply is shown to the user as a toast.
						ToastUtil.show(mContext, response);
						Log.i("Guo", "noticeServerAfterPaySuccess = "
								+ response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Guo", "error = " + error.getMessage());
					}
				});
		getRequestQueue().add(request);
	}

	// 用户选择分享之后要填充的数据
	private void loadShareData(String gid) {
		// Requests share content for goods gid; unlike goToShare, all four fields use getString,
		// so a missing description also suppresses the menu.
		String url = String.format("https://api.shop.example/Api/shareGoods?access_token=%s",
				Constant.mAcessToken);

		Map<String, String> map = new HashMap<String, String>();
		map.put("utoken", Constant.mUToken); 
		map.put("gid", gid);
		StringRequestPost request = new StringRequestPost(url, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String shareUrl = obj.getString("linkurl");
							String shareContent = obj.getString("title");
							String img = obj.getString("img");
							String description = obj.getString("description");
							showSharePopMenu(shareContent, shareUrl, img, description);

						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(mContext, "请求失败，" + error.getMessage());
					}
				});
		getRequestQueue().add(request);
	}
	@Override
	protected boolean isNeedShare() {
		return true;
	}
}

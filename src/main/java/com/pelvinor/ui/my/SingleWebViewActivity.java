/*
 * Hosts a single WebView that opens the URL passed in the "LINK" extra and exposes a JsBridge to
 * the page, then acts on the messages that bridge posts to mainHandler. A pay message starts a
 * chain: getOrderInfo posts the order id, parses the reply into mCurrOrder, and pay() signs an
 * order string and runs the Alipay PayTask on a worker thread. That thread hands the raw result to
 * mHandler on the UI thread, which shows a toast, reports success to the server and loads the
 * order's success or fail page. Other bridge messages open login, invite, store, map and share
 * screens or close this one. Link clicks to app pages stay in the WebView; other schemes and sites
 * go to the system.
 */
package com.pelvinor.ui.my;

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
import com.pelvinor.ui.NewMyWebViewActivity;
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
public class SingleWebViewActivity extends BaseActivity {

	   public static final String PARTNER = "";
	    // 商户收款账号
	    public static final String SELLER = "";
	    // 商户私钥，pkcs8格式
	    public static final String RSA_PRIVATE = "";
	    // 支付宝公钥
	    public static final String RSA_PUBLIC = "";
	
	/**
	 * Intent extra key for the start URL; read in onReadBundle, and the same literal is used when
	 * starting NewMyWebViewActivity for a store page.
	 */
	public static final String Link_Tag = "LINK";
	
	WebView webview;
	TextView tv_alert;
	
	/**
	 * Set only when an order-info reply parses, and read later by mHandler to pick the success or
	 * fail page, so it stays null until the first pay request comes back.
	 */
	OrderInfo mCurrOrder;
	
	String mLink = "";
	String mOId = "";
	  /**
	   * msg.what codes that tell mHandler whether msg.obj is a pay result string or a Boolean from
	   * the account check.
	   */
	  private static final int SDK_PAY_FLAG = 1;
	    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Global name under which the JsBridge object is visible to page JavaScript once
     * addJavascriptInterface runs.
     */
    private static final String JS_Info_Name = "_WebView_JS_Common";
	
	
	@Override
	protected int layoutId() {
		return R.layout.activity_single_web_view;
	}

	@Override
	protected void onReadBundle(Bundle savedInstanceState) {
		super.onReadBundle(savedInstanceState);
		if (getIntent() != null)
		{
			// getStringExtra returns null when the extra is absent; userCall checks with
			// TextUtils.isEmpty, which treats null and "" the same, so nothing loads in that case.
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
        // Must run before loadUrl so the first page already has JavaScript, the clients and the
        // bridge; it relies on initUI having found the webview.
        initWebView();
		if (!TextUtils.isEmpty(mLink))
		{
			Log.i("Ken", "mLink = " + mLink);
			webview.loadUrl(mLink);
		}
	}
	
    /**
     * 初始化
     */
    private void initDefaultWebViewSetting() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBuiltInZoomControls(false);// 是否显示缩放按钮，默认false
        webSettings.setSupportZoom(false);// 不支持缩放
        // Turns on the page's localStorage and sessionStorage APIs.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);// 启用支持javascript
        webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
    }

	private void initWebView()
	{
		initDefaultWebViewSetting();
		webview.setWebChromeClient(new WebChromeClient());
		// Any download the page starts is handed to another app rather than saved here.
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebViewClient(new MyWebViewClient());

        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setBlockNetworkImage(false);
        // The bridge gets mainHandler, so the messages it sends are dispatched in
        // mainHandler.handleMessage below.
        webview.addJavascriptInterface(new JsBridge(mainHandler), JS_Info_Name);
        // This client is set after the one above and so takes its place; URL routing is decided
        // here.
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // For example, "tel:..." or any URL that isUtils.isAppPage rejects opens in an
                // outside app, while an app page is loaded into this same view; returning true in
                // both branches stops the WebView from loading the URL on its own as well.
                if (url.startsWith("mailto:") ||
                        url.startsWith("geo:") ||
                        url.startsWith("tel:") ||
                        !Utils.getInstance().isAppPage(url)) // 其他网站也交给系统, 带JS桥的WebView只打开本应用的网页
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                else
                {
                    view.loadUrl(url);
                }

                return true;
            }
        });
	}

	@Override
	public void onClick(View v) {

	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			// Passes the URL straight to ACTION_VIEW; user agent, MIME type and length are not
			// used.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("Ken", "url = " + url);
			return super.shouldOverrideUrlLoading(view, url);
			 
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// cancel() stops the load on any certificate error instead of going on with the page.
			handler.cancel();
		}
	}

	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean toReturn = false;

	        // Back steps through the WebView history first; only with no history left does the key
	        // reach the activity and close it.
	        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
	            webview.goBack();
	            toReturn = true;
	        } else {
	            toReturn = super.onKeyDown(keyCode, event);
	        }

	        return toReturn;
	    }

	    public void pay(OrderInfo order) {

	        // Builds the unsigned order string from the order's title, shop name, price, id and
	        // notify URL.
	        String orderInfo = AlipayPayUtil.getOrderInfo(order.getTitle(), order.getSname(),
                order.getO_price(), order.getO_id(), order.getNotify_url());

	        Log.i("Ken", "before...sign");
	        String sign = AlipayPayUtil.sign(orderInfo);
	        Log.i("Ken", "after...sign = " + sign);
	        // URL-encoding changes characters such as "+", "/" and "=" in the signature, e.g.
	        // "a+b/c=" becomes "a%2Bb%2Fc%3D", so they survive inside the parameter string.
	        try {
	            // 仅需对sign 做URL编码
	            sign = URLEncoder.encode(sign, "UTF-8");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }

	        // 完整的符合支付宝参数规范的订单信息
	         final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayPayUtil.getSignType();

	        // PayTask.pay returns only when the payment flow ends, so it runs on a new thread and
	        // the result goes back through mHandler for UI work.
	        Runnable payRunnable = new Runnable() {

	            @Override
	            public void run() {
	                // 构造PayTask 对象
	                PayTask alipay = new PayTask(SingleWebViewActivity.this);
	                // 调用支付接口，获取支付结果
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

	    public void check(View v) {
	        // Same thread-and-message pattern as pay(), but posts a Boolean from
	        // checkAccountIfExist under SDK_CHECK_FLAG.
	        Runnable checkRunnable = new Runnable() {

	            @Override
	            public void run() {
	                // 构造PayTask 对象
	                PayTask payTask = new PayTask(SingleWebViewActivity.this);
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
	     * Created on the UI thread when the activity is built, so handleMessage runs there and may
	     * touch views and the WebView.
	     */
	    private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case SDK_PAY_FLAG: {
	                // PayResult splits the raw string returned by PayTask into status, result and
	                // trade number.
	                PayResult payResult = new PayResult((String) msg.obj);

	                // 支付宝返回此次支付结果及加签
	                String resultInfo = payResult.getResult();

	                Log.i("Ken", "resultInfo = " + resultInfo);
	                String resultStatus = payResult.getResultStatus();

	                // resultStatus 为“9000”代表支付成功
	                if (TextUtils.equals(resultStatus, "9000")) {
	                    Toast.makeText(SingleWebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
	                    
	                    String out_trade_no = payResult.getOutTradeNo();
	                    String o_id = mCurrOrder.getO_id();
	                    // Reports the payment with pay way "alipaywap"; the reply is only toasted
	                    // and logged.
	                    noticeServerAfterPaySuccess(out_trade_no, mOId, "alipaywap");

	                    // With no current order or an empty success URL, the page stays as it is
	                    // after the toast.
	                    if (mCurrOrder != null && !TextUtils.isEmpty(mCurrOrder.getSuccess_url()))
	                    {
	                        webview.loadUrl(mCurrOrder.getSuccess_url());
	                    }
	                } else {
	                    // “8000”代表支付结果确认中
	                    if (TextUtils.equals(resultStatus, "8000")) {
	                        Toast.makeText(SingleWebViewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
	                    } else {
	                        // 其他值判断为支付失败
	                        Toast.makeText(SingleWebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

	                        // A "8000" status loads neither page; only other failure codes load
	                        // the fail URL.
	                        if (mCurrOrder != null && !TextUtils.isEmpty(mCurrOrder.getFail_url()))
	                        {
	                            webview.loadUrl(mCurrOrder.getFail_url());
	                        }
	                    }
	                }
	                break;
	            }
	            case SDK_CHECK_FLAG: {
	                // msg.obj is the Boolean posted by check(), shown as text.
	                Toast.makeText(SingleWebViewActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
	                break;
	            }
	            default:
	                break;
	            }
	        }
	    };
	    
	    /**
	     * Asks the server for the order details named by the bridge's PayModel, using the shared
	     * access and user tokens; payment only starts from this reply.
	     */
	    private void getOrderInfo(PayModel payModel)
	    {
	        String url = String.format("http://h.mallapi.example/Api/orderinfo?access_token=%s", Constant.mAcessToken);
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("utoken", Constant.mUToken);
	        params.put("oid", payModel.getOrder_id());

	        
	        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    Log.i("Ken", "getOrderInfo, response = " + response);
                    
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, so in that case no order is stored and
                    // no payment starts.
                    OrderInfo orderinfo = gson.fromJson(response, OrderInfo.class);
                    if (orderinfo != null)
                    {
                        mCurrOrder = orderinfo;
                        pay(orderinfo);
                    }
                }
            }, new Response.ErrorListener()
            {
                // Errors are ignored, so a failed request leaves the page with no feedback.
                @Override
                public void onErrorResponse(VolleyError error)
                {
                   
                }
            });
	        getRequestQueue().add(request);
	    }
	  
	  /**
	   * Opens WXEntryActivity with the page URL as "_back_url" and closes this screen, so Back
	   * does not return here.
	   */
	  private void goToLogin(String url)
	  {
	      Intent reIntent = new Intent(this, WXEntryActivity.class);
          reIntent.putExtra("_back_url", url);
          startActivity(reIntent);
          finish();
	  }
	  /**
	   * Only the exact string "invite" opens the detail screen; other values do nothing.
	   */
	  private void goToInvite(String activityStr ){
	      if (activityStr.equals("invite")) {
	          Intent intent = new Intent(this, TiXianDetailActivity.class);
	            startActivity(intent);
	      }
	      
	  }
	  /**
	   * Only "home" closes this screen; other redirect values are ignored.
	   */
	  private void goToRedirect(String url)
	  {
	      if (url.equals("home")) {
	          finish();
	      }      
	  }
	  /**
	   * Public so JsBridge can post to it; msg.obj holds a PayModel, String or ShopAddrModel
	   * depending on msg.what, and each case casts to that type.
	   */
	  public Handler mainHandler = new Handler(){

          @Override
          public void handleMessage(Message msg)
          {
              super.handleMessage(msg);
              switch (msg.what)
              {
                case JsBridge.MSG_JS_PAY:
                    {
                        PayModel payModel = (PayModel) msg.obj;
                        getOrderInfo(payModel);
                    }
                    break;
                case JsBridge.MSG_JS_LOGIN:
                    goToLogin((String) msg.obj);
                    break;
                case JsBridge.MSG_JS_REDIRECT:
                    goToRedirect((String) msg.obj);
                    break;
                case JsBridge.MSG_JS_INVITE:
                    goToInvite((String) msg.obj);
                    break;
                case JsBridge.MSG_JS_SHARESHOP:
                    
                     // Loads share data for the shop id sent by the page, with type "shareshop".
                     loadShareData("shareshop", (String) msg.obj);
                   
                	 break;
                case JsBridge.MSG_JS_DIANPU:
                    Intent store = new Intent(SingleWebViewActivity.this, NewMyWebViewActivity.class);
                    String storeUrl = (String) msg.obj;
                    // App pages get the user token appended as a path segment, e.g. "X" becomes
                    // "X/utoken/<mUToken>"; other URLs are passed on unchanged.
                    store.putExtra("LINK", Utils.getInstance().isAppPage(storeUrl) ? storeUrl + "/utoken/" + Constant.mUToken : storeUrl);
                    startActivity(store);
                    break;
                case JsBridge.MSG_JS_MAP_SHOP:
                {   
                	       ShopAddrModel model = (ShopAddrModel) msg.obj;
                           // Hands the shop address model to MapActivity's own start helper.
                           MapActivity.goToMapActivity(SingleWebViewActivity.this, model);
                           
              }
                	 
              }
              
          }
	      
	  };
	  

	  /**
	   * Posts the trade number under the "oid" key together with the pay way and user token.
	   */
	  private void noticeServerAfterPaySuccess(String tradeNo, String oid, String pWay)
	    {
	        String url = String.format("http://h.mallapi.example/Api/paysuccess?access_token=%s", Constant.mAcessToken);
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("utoken", Constant.mUToken);
	        params.put("oid", tradeNo);
	        params.put("pway", pWay);
	        
	        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    ToastUtil.show(mContext, response);
                    Log.i("Ken", "noticeServerAfterPaySuccess = " + response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Log.i("Ken", "error = " + error.getMessage());
                }
            });
	        getRequestQueue().add(request);
	    }
	  
	  private void loadShareData(final String type ,final String sid )
	    {
	        // Fetches link, title, image and description for the given share type and id, then
	        // opens the share menu from them.
	        String url = String.format("http://h.mallapi.example/Api/shareGoods?access_token=%s", Constant.mAcessToken);
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("utoken", Constant.mUToken);
	        params.put("type", type);
	        params.put("sid", sid);
	        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {   
                	try
                    {
                    	// getString throws JSONException when any of the four keys is missing, so
                    	// one absent field means no share menu and no message.
                    	JSONObject jsobject =new JSONObject(response) ; 
                        String shareUrl =    jsobject.getString("linkurl")  ;
                        String  shareContent=  jsobject.getString("title");
                        String imgUrl = jsobject.getString("img");
                        String description = jsobject.getString("description");
                        showSharePopMenu(shareContent, shareUrl, imgUrl, description);
                    }
                    catch (JSONException e)
                    {
                    }

                }
                    
            }
            , new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Network or server errors are shown to the user with the error text.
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

/*
 * Shows one message's web page. The pid arrives in the "PID" intent extra, then the views are
 * bound, the WebView is configured and the page is loaded. initData must run before loadUrl
 * because mPid is set only there. initUI must run before initWebView because initWebView uses
 * wv_info.
 */
package com.pelvinor.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.pelvinor36.R;

public class MsgInfoActivity extends Activity implements View.OnClickListener {
	private static final String URL = "http://h.messages.example/Message/index/pid/";
	WebView wv_info;
	TextView tv_title;
	Button btn_back;
	String mPid = "";
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_info);
		initData();
		initUI();
		initWebView();
		loadUrl(mPid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.android.pelvinor36.R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void initData() {
		// The "" default is replaced here, and the result is null if the extra was not supplied.
		mPid = getIntent().getStringExtra("PID");
		Log.i("MsgInfo", "mPid = " + mPid);
	}

	private void initUI() {
		wv_info = (WebView) findViewById(com.android.pelvinor36.R.id.wv_info);
		tv_title = (TextView) findViewById(com.android.pelvinor36.R.id.tv_title);
		btn_back = (Button) findViewById(com.android.pelvinor36.R.id.btn_back);
		btn_back.setOnClickListener(this);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		wv_info.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// A scale of 0 leaves the starting zoom to the WebView's default behaviour.
		wv_info.setInitialScale(0);
		wv_info.setHorizontalScrollbarOverlay(true);
		wv_info.setHorizontalScrollBarEnabled(true);
		WebSettings webSettings = wv_info.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The page is fetched from the network on every load rather than served from cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to an external browser.
        wv_info.setWebViewClient(new WebViewClient());
        wv_info.setWebChromeClient(new WebChromeClient());
	}
	private void loadUrl(String pid) {
		// Uri.encode escapes the pid so spaces or slashes cannot change the path; for example, pid
		// "a b" becomes ".../pid/a%20b.html".
		String url = URL + Uri.encode(pid) + ".html";
		wv_info.loadUrl(url);
	}

}

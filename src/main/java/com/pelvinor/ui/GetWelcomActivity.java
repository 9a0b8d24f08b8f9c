/*
 * Splash screen that shows an image from the "thirdImageUrl" extra, or moves straight on to
 * MainActivity when there is none. Once the image finishes loading or fails, a countdown from 3
 * runs once a second and then opens MainActivity; the "go" view skips ahead at any time.
 * loadWelcomImage can instead ask the server for the image path and pass it to the same display
 * path. If the activity is launched with the brought-to-front flag, it closes at once.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.JsonParser;
import com.pelvinor.util.MD5;
import com.pelvinor.util.Options;
import com.pelvinor.util.UrlParser;
import com.pelvinor.volley.StringRequestGet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetWelcomActivity extends Activity {
	
	/**
	 * 广告页显示的时间
	 */
	private int secondsLeft = 3;
	ImageView iv_welcom;
	private TextView time;
	private TextView go;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Task brought to front from an existing instance: close this screen
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.activity_welcom);
			initUI();
			loadThirdImage();
		}
	}

	private void initUI() {
		iv_welcom = (ImageView) findViewById(R.id.iv_welcom);
		time = (TextView) findViewById(R.id.time);
		// Shows the starting count before the image loads.
		time.setText(String.valueOf(secondsLeft));
		go = (TextView) findViewById(R.id.go);
		go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMainActivity();
			}
		});
	}
	
	private void loadThirdImage() {
		String thirdImageUrl = getIntent().getStringExtra("thirdImageUrl");
		// A null or empty URL skips both the image and the countdown.
		if(null == thirdImageUrl || thirdImageUrl.equals("")) {
			goToMainActivity();
		}else {
			updateUI(thirdImageUrl);
		}
		
		
	}


	/**
	 * Requests the ad image path for jid 36, puts the request's host in front of it and displays
	 * it. A JSON error or a failed request goes to MainActivity instead. The method returns "" in
	 * every case.
	 */
	private String loadWelcomImage() {
		//初始化请求的url
		String expiretime = Long.toString(System.currentTimeMillis() + 150);
		String jid = "36";
		MD5.getMD5String(new StringBuilder().append(Constant.token).append(expiretime).toString());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("jid", jid);
		String url = UrlParser.getCompleteUrl("http://h.mallapi.example/Api/iMerchantAdvertImage?", params);
		// 执行volley获取
		Response.Listener<String> listener = new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.i("Lumo", "response = " + response);
				try {
					String imageUrl = JsonParser.paraseWelcomImageUrl(response);
					imageUrl = "http://h.mallapi.example" + imageUrl;
					Log.i("Lumo", "imageUrl = " + imageUrl);
					updateUI(imageUrl);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					goToMainActivity();
				}
			}
		};
		//出错的创建的监听器
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("Lumo", "error = " + error.getMessage());
                goToMainActivity();
			}
		};
		//创建请求
		StringRequestGet request = new StringRequestGet(url, listener, errorListener);	
		//添加请求
		MyApplication.getInstance().getRequestQueue().add(request);			
		return "";
	}

/**
 * Both the completed and the failed callbacks start the countdown, so the screen moves on whether
 * or not the image appears.
 */
private void updateUI(String urlImg) {
		
		ImageLoader.getInstance().displayImage(urlImg, iv_welcom, Options.getWelcomOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				countDown();

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				countDown();
			}
		});
	}

	/**
	 * Each call shows secondsLeft and schedules a check one second later on the main thread. From
	 * 3, the display goes 3, then 2, then 1, and after the third second the count reaches 0 and
	 * MainActivity opens.
	 */
	private void countDown() {
		time.setText(String.valueOf(secondsLeft));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Already left via the skip button
				if (isFinishing()) {
					return;
				}
				secondsLeft--;
				if (secondsLeft < 1) {
					goToMainActivity();
				} else {
					countDown();
				}

			}
		}, 1000);
	}

	/**
	 * Finishing here keeps the back button from returning to the splash screen.
	 */
	private void goToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("---> onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("---> onResume()");
	}
}

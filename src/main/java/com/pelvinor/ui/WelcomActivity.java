/*
 * Splash screen that fetches the welcome image paths from the server, shows the main image for two
 * seconds and then opens GetWelcomActivity, passing along an optional third image URL. A request
 * error or an unparsable reply skips the image and opens GetWelcomActivity at once, passing a null
 * URL. Each route finishes this activity after starting the next one.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 欢迎页面
 *
 */
public class WelcomActivity extends Activity {

    ImageView iv_welcom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch only brought an existing task to the front, this instance closes at once
        // so the splash sequence does not run again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        initUI();
        loadWelcomImage();
    }

    private void initUI() {
        iv_welcom = (ImageView) findViewById(R.id.iv_welcom);
    }

    /**
     * 请求网络
     */
    private String loadWelcomImage() {
        String targetUrl = "";
        String expiretime = Long.toString(System.currentTimeMillis() + 150L);
        String key = MD5.getMD5String(Constant.token + expiretime);
        Map<String, Object> params = new HashMap<String, Object>();
        // Only jid is sent; the query string is built by UrlParser.getCompleteUrl.
        params.put("jid", "36");
        String url = UrlParser.getCompleteUrl("http://h.sample-cloud.example/Api/iMerchantFigureImage?", params);
        StringRequestGet stringRequestGet = new StringRequestGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("AppLog", "response = " + response);
                try {
                    // Both parsed paths are relative; the host prefix is added here. A reply without
                    // the third path passes no third image on.
                    String imageUrl = "http://h.sample-cloud.example" + JsonParser.paraseWelcomImageUrl(response);
                    String thirdImagePath = JsonParser.paraseThirdWelcomImageUrl(response);
                    String thirdImageUrl = TextUtils.isEmpty(thirdImagePath) ? null : "http://h.sample-cloud.example" + thirdImagePath;
                    Log.i("AppLog", "imageUrl = " + imageUrl);
                    updateUI(imageUrl, thirdImageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed moves on immediately with no third image.
                    goToGetWelcomActivity(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("AppLog", "error = " + volleyError.getMessage());
                // A network error moves on immediately with no third image.
                goToGetWelcomActivity(null);
            }
        });

        MyApplication.getInstance();
        MyApplication.getRequestQueue().add(stringRequestGet);

        return targetUrl;
    }

    /**
     * 更新界面
     *
     * @param urlImg
     */
    private void updateUI(final String urlImg, final String thirdImageUrl) {
        // The image loads asynchronously; the timer below starts now and does not wait for the
        // image to finish loading.
        ImageLoader.getInstance().displayImage(urlImg, iv_welcom, Options.getWelcomOptions());
        // 停留2秒后跳转
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Already left with the back key
                if (isFinishing()) {
                    return;
                }
                // The third image URL, which may be null, is forwarded unchanged.
                goToGetWelcomActivity(thirdImageUrl);
            }
        }, 2000);


    }

    /**
     * 跳转到GetWelcomActivity
     */
    private void goToGetWelcomActivity(String thirdImageUrl) {
        Intent intent = new Intent(WelcomActivity.this, GetWelcomActivity.class);
        // A null extra is stored as given, so the receiving activity must handle a missing URL.
        intent.putExtra("thirdImageUrl", thirdImageUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        // Finishing after starting the next activity keeps the splash out of the back stack.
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

package com.pelvinor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.android.pelvinor36.R;
import com.google.gson.JsonElement;
import com.pelvinor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

public class NewMyWebViewActivityTest extends AppTestBase {

    /** What the page gets back from window._WebView_JS_Common.VersionName(json). */
    public static String js(WebView wv, String json) throws Exception {
        Object bridge = shadowOf(wv).getJavascriptInterface("_WebView_JS_Common");
        return (String) bridge.getClass().getMethod("VersionName", String.class).invoke(bridge, json);
    }

    /** The share popup once it shows. */
    public static PopupWindow popup() throws Exception {
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        return latestPopup();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static String order(String oid, String field) {
        for (JsonElement e : BackendServer.state().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("o_id").getAsString().equals(oid)) {
                return e.getAsJsonObject().get(field).getAsString();
            }
        }
        return null;
    }

    @Test
    public void paidOrderIsMarkedPaidAndLoadsSuccessUrl() throws Exception {
        signIn();
        PayTask.setWillPay(true);
        final WebView wv = (WebView) Robolectric.buildActivity(NewMyWebViewActivity.class,
                new Intent().putExtra("LINK", "http://api.shop.example/Order/confirm")).setup().get().findViewById(R.id.webview);
        assertEquals("", js(wv, "{\"type\":\"pay\",\"order_id\":\"2015112000001\"}"));
        waitFor(() -> "1".equals(order("2015112000001", "status")));
        waitFor(() -> "http://api.shop.example/Order/paySuccess/oid/2015112000001.html".equals(shadowOf(wv).getLastLoadedUrl()));
        assertEquals("alipaywap", order("2015112000001", "pway"));
    }
}

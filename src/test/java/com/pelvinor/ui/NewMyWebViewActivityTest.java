/*
 * Robolectric tests for the JSON commands a web page sends through the _WebView_JS_Common
 * JavaScript bridge, run against MyWebViewActivity, SingleWebViewActivity, SecondLevelPageActivity
 * and NewMyWebViewActivity. The public static helpers are shared. js() calls the bridge's
 * VersionName method, open() builds a screen on a merchant link, and started() drains the main
 * looper and returns the next started intent. pageStarts() records page loads, and order() reads
 * the fake backend's orders. Each test sends one command and checks what follows: a started
 * screen, a share popup, a payment with its server calls, or a page load.
 */
package com.pelvinor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.android.pelvinor.MapActivity;
import com.android.pelvinor36.R;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonElement;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.ui.my.SingleWebViewActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class NewMyWebViewActivityTest extends AppTestBase {

    /** What the page gets back from window._WebView_JS_Common.VersionName(json). */
    public static String js(WebView wv, String json) throws Exception {
        Object bridge = shadowOf(wv).getJavascriptInterface("_WebView_JS_Common");
        return (String) bridge.getClass().getMethod("VersionName", String.class).invoke(bridge, json);
    }

    /** The share popup once it shows. */
    public static PopupWindow popup() throws Exception {
        // Polls until the application's latest popup window exists and is showing, then returns
        // it; a still-showing popup from an earlier case would pass this check too, which is why
        // callers dismiss each menu.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        return latestPopup();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens a page screen on a link as its callers do (Home links: Second_Level_Url, the others: LINK); returns its web view. */
    static WebView open(Class<? extends Activity> screen) {
        // the home tab, which opens these screens, has made the QQ instance that ShareManager uses
        HomeActivity.mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", RuntimeEnvironment.getApplication());
        // The same link goes into both extras, so whichever key a screen reads, it loads this
        // merchant page.
        String link = "http://h.app.example/Shop/merchant/jid/36";
        Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("LINK", link).putExtra("Second_Level_Url", link))
                .setup().get();
        View wv = a.findViewById(R.id.webview);
        // Screens name their web view either R.id.webview or R.id.wv; the first one found is
        // returned, and a screen with neither yields null.
        return (WebView) (wv != null ? wv : a.findViewById(R.id.wv));
    }

    static Intent started(WebView wv) {
        // Idles the main looper first so intents started by posted bridge work are recorded;
        // returns null when nothing was started, which callers use to show a link stayed in the
        // web view.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Activity) wv.getContext()).getNextStartedActivity();
    }

    /** The pages the web view starts loading from now on, each load once. */
    public static List<String> pageStarts(WebView wv) {
        final List<String> starts = new ArrayList<String>();
        // Runs the current client's callbacks for the load already under way before the client is
        // replaced, so that load is not recorded and only loads started after this call reach the
        // list.
        shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
        // Replacing the client removes the screen's own client for the rest of the test, so its
        // URL handling no longer runs on this web view.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                starts.add(url);
            }
        });
        return starts;
    }

    /**
     * Finds an order in the fake backend by o_id and returns one field as a string, or null when
     * no order has that id; a missing field throws.
     */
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
        // Makes the Alipay stub report success for the payment that follows.
        PayTask.setWillPay(true);
        final WebView wv = (WebView) Robolectric.buildActivity(NewMyWebViewActivity.class,
                new Intent().putExtra("LINK", "http://api.shop.example/Order/confirm")).setup().get().findViewById(R.id.webview);
        // The bridge answers a pay command at once with an empty string; the payment and order
        // update happen asynchronously afterwards, hence the waits.
        assertEquals("", js(wv, "{\"type\":\"pay\",\"order_id\":\"2015112000001\"}"));
        // The order must first reach status "1" on the server; only then does the web view load
        // the success page whose path ends with the order id.
        waitFor(() -> "1".equals(order("2015112000001", "status")));
        waitFor(() -> "http://api.shop.example/Order/paySuccess/oid/2015112000001.html".equals(shadowOf(wv).getLastLoadedUrl()));
        assertEquals("alipaywap", order("2015112000001", "pway"));
        String sent = BackendServer.requests().toString();
        // Both the order-info call and the pay-success report go to the server over https,
        // although the page was opened over http.
        assertTrue(sent.contains("POST https://api.shop.example/Api/orderinfo?"));
        assertTrue(sent.contains("POST https://api.shop.example/Api/paysuccess?"));
    }

    @Test
    public void mapgpsCentresTheMapOnTheShopOnEachPageScreen() throws Exception {
        LocationClient.reset(); // no position: the map stays on the shop
        for (Class<? extends Activity> screen : Arrays.asList(MyWebViewActivity.class, SecondLevelPageActivity.class,
                NewMyWebViewActivity.class)) {
            WebView wv = open(screen);
            // The mapgps command carries the shop's coordinates as strings; the screen must start
            // MapActivity, and building it from the started intent shows where the map centres.
            js(wv, "{\"type\":\"mapgps\",\"latitude\":\"30.2745\",\"longitude\":\"120.1640\",\"vid\":\"21\","
                    + "\"sname\":\"邻里火锅(武林店)\",\"address\":\"武林路120号\"}");
            MapActivity map = Robolectric.buildActivity(MapActivity.class, started(wv)).setup().get();
            BaiduMap baidu = ((MapView) map.findViewById(R.id.map_view)).getMap();
            // The screen's class name is the failure message, so a miss names the screen that
            // broke.
            assertEquals(screen.getName(), 30.2745, baidu.getMapStatus().target.latitude, 1e-9);
            assertEquals(120.164, baidu.getMapStatus().target.longitude, 1e-9);
        }
    }

    @Test
    public void inviteAndShareshopShareTheServersTextOnEachPageScreen() throws Exception {
        signIn();
        // Expected title and target URL for invite; shareshop expects the shop's slogan and
        // merchant link instead, while the page's JSON names only the type.
        String invite = "小草邀请你一起用邻里，注册即送代金券", inviteLink = "http://h.app.example/Index/invite/jid/36/uid/1001.html";
        Object[][] cases = {{NewMyWebViewActivity.class, "invite", invite, inviteLink},
                {SecondLevelPageActivity.class, "invite", invite, inviteLink},
                {SecondLevelPageActivity.class, "shareshop", "邻里生活馆：身边的优惠都在这里", "http://h.app.example/Shop/merchant/jid/36.html"}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            WebView wv = open((Class<? extends Activity>) c[0]);
            js(wv, "{\"type\":\"" + c[1] + "\"}");
            PopupWindow menu = popup();
            // Choosing QQ in the share popup records one share bundle; the latest is read back to
            // compare title, target URL and the logo image path.
            menu.getContentView().findViewById(R.id.qq).performClick();
            Bundle qq = QQShare.shared().get(QQShare.shared().size() - 1);
            assertEquals(c[0] + " " + c[1], c[2], qq.getString(QQShare.SHARE_TO_QQ_TITLE));
            assertEquals(c[3], qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
            assertTrue(qq.getString(QQShare.SHARE_TO_QQ_IMAGE_URL).endsWith("/Public/Upload/app/36_logo.png"));
            // Dismissing the menu keeps it from satisfying popup() for the next case.
            menu.dismiss();
        }
        // No request reached the shareData endpoint, so the share text did not come from that
        // call.
        assertFalse(BackendServer.requests().toString().contains("http://h.app.example/Api/Index/shareData"));
    }

    @Test
    public void upgradevipPaysTheVipOrderOnlyWhenAlipayPaysOnEachPageScreen() throws Exception {
        signIn();
        for (Class<? extends Activity> screen : Arrays.asList(MyWebViewActivity.class, SecondLevelPageActivity.class)) {
            // Resets the signed-in user to vip "0" for each screen, so both the failed and the
            // paid attempt start as non-VIP.
            BackendServer.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("vip", "0");
            WebView wv = open(screen);
            PayTask.setWillPay(false);
            ShadowToast.reset(); // the last screen's 支付失败 is no answer for this one
            // Starts recording page loads before the command so the failure page can be counted.
            List<String> starts = pageStarts(wv);
            js(wv, "{\"type\":\"upgradevip\"}");
            waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idle();
            // A failed payment loads exactly one page, the payFail page for a V-prefixed order id,
            // and leaves vip at "0".
            assertEquals(screen.getName(), 1, starts.size());
            assertTrue(starts.get(0).matches("http://h.app.example/Order/payFail/oid/V\\d+\\.html"));
            assertEquals(screen.getName(), "0", BackendServer.userField("13800000000", "vip"));
            // The second attempt on the same screen succeeds: vip turns "1" and the web view loads
            // the matching paySuccess page.
            PayTask.setWillPay(true);
            js(wv, "{\"type\":\"upgradevip\"}");
            waitFor(() -> "1".equals(BackendServer.userField("13800000000", "vip")));
            waitFor(() -> shadowOf(wv).getLastLoadedUrl().matches("http://h.app.example/Order/paySuccess/oid/V\\d+\\.html"));
            // The pay info handed to Alipay carries the one-year VIP subject, the shop name as
            // body and a total of 99.00.
            assertTrue(PayTask.lastPayInfo().contains("&subject=\"邻里VIP会员(一年)\"&body=\"邻里生活馆\"&total_fee=\"99.00\""));
        }
        String sent = BackendServer.requests().toString(); // the second-level page's order calls
        // The VIP order is created on one host and paysuccess is reported to another, both over
        // https.
        assertTrue(sent.contains("POST https://h.app.example/Api/User/createVipOrder?"));
        assertTrue(sent.contains("POST https://h.shopapp.example/Api/paysuccess?"));
    }

    @Test
    public void enterstoreOpensTheStoreWithTheUserTokenOnEachPageScreen() throws Exception {
        signIn();
        // Keeps the last started intent so the store screen can be built from it after the loop.
        Intent toStore = null;
        for (Class<? extends Activity> screen : Arrays.asList(MyWebViewActivity.class, SingleWebViewActivity.class,
                SecondLevelPageActivity.class, NewMyWebViewActivity.class)) {
            WebView wv = open(screen);
            js(wv, "{\"type\":\"enterstore\",\"url\":\"http://shop.example/Shop/index/sid/2\"}");
            toStore = started(wv);
            assertEquals(screen.getName(), NewMyWebViewActivity.class.getName(), toStore.getComponent().getClassName());
            // A store on the app's shop host gets /utoken/ and the current user token appended to
            // its link.
            assertEquals("http://shop.example/Shop/index/sid/2/utoken/" + Constant.mUToken, toStore.getStringExtra("LINK"));
            js(wv, "{\"type\":\"enterstore\",\"url\":\"http://www.other-site.test/store/2\"}");
            toStore = started(wv);
            // A store on any other host is passed on with its link unchanged.
            assertEquals(screen.getName(), "http://www.other-site.test/store/2", toStore.getStringExtra("LINK"));
        }
        // the store screen hands an outside store to the system
        Activity store = Robolectric.buildActivity(NewMyWebViewActivity.class, toStore).setup().get();
        // Given an outside link, the store screen passes it on with ACTION_VIEW and finishes, so
        // it shows nothing itself.
        Intent toSystem = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toSystem.getAction());
        assertEquals("http://www.other-site.test/store/2", toSystem.getDataString());
        assertTrue(store.isFinishing());
    }

    @Test
    public void outsideLinksGoToTheSystemAndTheAppsOwnPagesStayOnEachPageScreen() throws Exception {
        signIn();
        String outside = "http://www.other-site.test/news/today.html";
        for (Class<? extends Activity> screen : Arrays.asList(MyWebViewActivity.class, SingleWebViewActivity.class,
                SecondLevelPageActivity.class, NewMyWebViewActivity.class)) {
            WebView wv = open(screen);
            // Remembers the page on screen so the outside link can be shown not to replace it.
            String shown = shadowOf(wv).getLastLoadedUrl();
            WebViewClient client = shadowOf(wv).getWebViewClient();
            // Calls the screen's own client directly, as a tap on a link inside the page would.
            client.shouldOverrideUrlLoading(wv, outside);
            Intent toSystem = started(wv);
            assertNotNull(screen.getName(), toSystem);
            assertEquals(Intent.ACTION_VIEW, toSystem.getAction());
            assertEquals(outside, toSystem.getDataString());
            assertEquals(shown, shadowOf(wv).getLastLoadedUrl());
            // A link on the app's own host starts nothing and loads in the same web view; the
            // check uses contains, so the scheme and anything added around the path do not matter.
            client.shouldOverrideUrlLoading(wv, "http://h.app.example/Shop/merchant/jid/37");
            assertNull(started(wv));
            assertTrue(shadowOf(wv).getLastLoadedUrl().contains("://h.app.example/Shop/merchant/jid/37"));
        }
        // an outside link of the Home page, which opens links on the second-level page
        Activity page = Robolectric.buildActivity(SecondLevelPageActivity.class,
                new Intent().putExtra("Second_Level_Url", outside)).setup().get();
        // Given an outside link at creation, the second-level page hands it to the system and
        // finishes.
        assertEquals(outside, shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(page.isFinishing());
    }
}

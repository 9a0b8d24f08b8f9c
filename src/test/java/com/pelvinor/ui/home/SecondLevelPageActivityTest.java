/*
 * Exercises the web page screen opened with a Second_Level_Url extra. Each test sends JSON
 * commands into its WebView through js and checks what follows: the activity started and its
 * extras, the value handed back to the page, the URL loaded, toasts, and what reached the stub
 * backend or the share SDK stubs. Every test starts from a freshly built page, signed out, with
 * the stub pay task set not to pay. started runs queued main-looper work before reading the next
 * started intent, and waitFor polls for results that come back from the network.
 */
package com.pelvinor.ui.home;

import static com.pelvinor.ui.NewMyWebViewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.HomeActivity;
import com.pelvinor.ui.ShopAddressActivity;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class SecondLevelPageActivityTest extends AppTestBase {

    SecondLevelPageActivity page;
    WebView wv;

    @Before
    public void openPage() {
        // An empty token makes each test start signed out. The tests that need a user call signIn
        // themselves.
        Constant.mUToken = "";
        // The stub pay task is told not to complete payment, so the pay command takes its failure
        // path.
        PayTask.setWillPay(false);
        // the home tab, which opens this screen, has made the QQ instance that ShareManager uses
        HomeActivity.mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", RuntimeEnvironment.getApplication());
        page = Robolectric.buildActivity(SecondLevelPageActivity.class,
                new Intent().putExtra("Second_Level_Url", "http://h.shopapp.example/Goods/detail/gid/1.html")).setup().get();
        // Every js call in the tests goes into this WebView.
        wv = (WebView) page.findViewById(R.id.wv);
    }

    Intent started() {
        // Runs anything still queued on the main looper first, so a start posted there is recorded
        // before it is read. The method returns null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void loginOpensSignInWithBackUrlOrGivesTheToken() throws Exception {
        // Signed out, both commands hand the page an empty string.
        assertEquals("", js(wv, "{\"type\":\"login\",\"linkurl\":\"Order/confirm\"}"));
        assertEquals("", js(wv, "{\"type\":\"getutoken\"}"));
        Intent toLogin = started();
        assertEquals(WXEntryActivity.class.getName(), toLogin.getComponent().getClassName());
        // The linkurl from the command reaches the sign-in screen as _back_url.
        assertEquals("Order/confirm", toLogin.getStringExtra("_back_url"));
        signIn();
        assertEquals(Constant.mUToken, js(wv, "{\"type\":\"login\",\"linkurl\":\"Order/confirm\"}"));
        assertEquals(Constant.mUToken, js(wv, "{\"type\":\"getutoken\"}"));
        // Once signed in, both commands return the token, and no start is left queued.
        assertNull(started());
    }

    @Test
    public void unpaidOrderShowsFailureAndLoadsFailUrl() throws Exception {
        signIn();
        // The order id drives everything checked below: the order lookup, the pay info and the
        // fail URL.
        js(wv, "{\"type\":\"pay\",\"order_id\":\"2015112000001\"}");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The fail URL is built from the order id, for example 2015112000001 gives
        // Order/payFail/oid/2015112000001.html.
        assertEquals("http://h.shopapp.example/Order/payFail/oid/2015112000001.html", shadowOf(wv).getLastLoadedUrl());
        assertTrue(BackendServer.requests().toString().contains("POST https://h.shopapp.example/Api/orderinfo?"));
        assertTrue(PayTask.lastPayInfo().contains("out_trade_no=\"2015112000001\""));
        // The stub backend still holds status 0 for the order, since the pay task did not pay.
        assertEquals("0", order("2015112000001", "status"));
    }

    @Test
    public void addressOpensTheListAndPickingReturnsToThePage() throws Exception {
        signIn();
        js(wv, "{\"type\":\"address\",\"linkurl\":\"Order/confirm\"}");
        Intent toList = started();
        assertEquals("Order/confirm", toList.getStringExtra("_back_url"));
        // The address list is built from the started intent, so it receives the _back_url.
        ShopAddressActivity list = Robolectric.buildActivity(ShopAddressActivity.class, toList).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.addressList);
        // The rows arrive from the backend asynchronously, so the test waits for at least one
        // before clicking.
        waitFor(() -> rows.getCount() > 0);
        // Picking the first address must start the page screen again, with a LINK that carries the
        // same linkurl.
        rows.performItemClick(null, 0, 0);
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(SecondLevelPageActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getStringExtra("LINK").startsWith("http://h.mall.example/Api/appToView/linkurl/Order/confirm"));
    }

    @Test
    public void signedOutAddressOpensSignInInstead() throws Exception {
        // This test never calls signIn, so the address command has no token to work with.
        js(wv, "{\"type\":\"address\",\"linkurl\":\"Order/confirm\"}");
        assertEquals(WXEntryActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void sharegoodOpensThePopupAndEachTargetGetsTextLinkAndImage() throws Exception {
        js(wv, "{\"type\":\"sharegood\",\"gid\":\"1\"}");
        View menu = popup().getContentView();
        // The click order matters for the WeChat checks below. pyq comes before weixin, so the
        // moments request is second to last and the chat request last.
        for (int id : new int[] {R.id.pyq, R.id.weixin, R.id.qq, R.id.qq_space, R.id.sina, R.id.copyContent}) {
            menu.findViewById(id).performClick();
        }
        // These are the values the share data for gid 1 yields. The link is on a different host
        // than the page URL.
        String title = "火锅双人套餐", link = "http://api.shop.example/Goods/detail/gid/1.html";
        List<?> wx = WXAPIFactory.sentRequests();
        SendMessageToWX.Req moments = (SendMessageToWX.Req) wx.get(wx.size() - 2);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(link, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
        assertEquals(title, ((SendMessageToWX.Req) wx.get(wx.size() - 1)).message.title);
        Bundle qq = QQShare.shared().get(QQShare.shared().size() - 1);
        assertEquals(title, qq.getString(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals(link, qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        String img = qq.getString(QQShare.SHARE_TO_QQ_IMAGE_URL);
        assertTrue(img.endsWith("/Public/Upload/goods/1.png"));
        // Qzone receives the same image URL as QQ, as the first entry of its image list.
        assertEquals(img, QzoneShare.shared().get(QzoneShare.shared().size() - 1).getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL).get(0));
        List<?> wb = WeiboShareSDK.sentRequests();
        // Weibo and the clipboard both get the title and link joined with no separator between
        // them.
        assertEquals(title + link, ((TextObject) ((SendMessageToWeiboRequest) wb.get(wb.size() - 1)).message.mediaObject).text);
        assertEquals(title + link, page.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertTrue(BackendServer.requests().toString().contains("POST https://h.shopapp.example/Api/shareGoods?"));
    }

    @Test
    public void locationUpdatesAskedForWithGpsOffStopWhenThePageCloses() throws Exception {
        // Robolectric keeps one shadow location service per application, so the setup page and the
        // page built below share it.
        LocationManager lm = page.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The page built in setup may already hold a listener. The count is therefore taken
        // relative to this baseline rather than from zero.
        int before = shadowOf(lm).getLocationUpdateListeners().size();
        ActivityController<SecondLevelPageActivity> gpsOff = Robolectric.buildActivity(
                SecondLevelPageActivity.class, new Intent().putExtra("Second_Level_Url", "http://h.shopapp.example/Goods/detail/gid/1.html")).setup();
        // A page built with GPS off still registers exactly one more update listener.
        assertEquals(before + 1, shadowOf(lm).getLocationUpdateListeners().size());
        // Taking the page through pause, stop and destroy must remove that listener again.
        gpsOff.pause().stop().destroy();
        assertEquals(before, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void shareDataThatFailsToLoadIsToasted() throws Exception {
        // With the stub server stopped, the request for the share data fails.
        BackendServer.stop();
        js(wv, "{\"type\":\"sharegood\",\"gid\":\"1\"}");
        // String.valueOf turns a missing toast into "null", so the wait simply keeps polling
        // instead of throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求失败,"));
    }
}

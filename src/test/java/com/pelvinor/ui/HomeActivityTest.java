/*
 * Tests HomeActivity, a web view screen: its start URL, how its WebViewClient routes links, the
 * objects exposed to page script, the back key and quit dialog, the offline prompt, and push
 * client ids and messages reaching the server and the unread badge. MsgStore is a singleton whose
 * cached instance is cleared by reflection before each test, so every test gets a store built
 * afresh.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.igexin.sdk.PushManager;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.pelvinor.msg.db.MsgStore;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.ui.home.SecondLevelPageActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.backend.BackendServer;

public class HomeActivityTest extends AppTestBase {
    /**
     * The web view must open on this URL; the back test also pushes it into the page history.
     */
    static final String HOME = "http://h.portal-host.example/Index/index/opentype/app/jid/36.html";

    HomeActivity home;
    WebView wv;

    @Before
    public void freshMsgStore() throws Exception {
        // Setting the static mInstance to null makes the next MsgStore.getInstance() build a new
        // store.
        Field f = MsgStore.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        wv = (WebView) home.findViewById(R.id.wv);
    }

    private TextView badge() {
        return (TextView) home.findViewById(R.id.tv_msg_num);
    }

    @Test
    public void opensOnTheHomePage() {
        open();
        assertEquals(HOME, shadowOf(wv).getLastLoadedUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no stored messages the badge is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, badge().getVisibility());
    }

    @Test
    public void linksLoadInPlaceOpenSecondLevelOrGoToTheSystem() {
        open();
        WebViewClient client = shadowOf(wv).getWebViewClient();
        String page2 = "http://h.portal-host.example/Index/index/opentype/app/jid/36/p/2.html";
        // Another page of the home site returns false and loads in this web view, starting no
        // activity.
        assertFalse(client.shouldOverrideUrlLoading(wv, page2));
        assertEquals(page2, shadowOf(wv).getLastLoadedUrl());
        assertNull(shadowOf(home).getNextStartedActivity());

        String shop = "http://h.portal-host.example/Shop/detail/sid/1.html";
        // A shop page on the same host is handed to SecondLevelPageActivity instead, with the URL
        // as Second_Level_Url.
        assertTrue(client.shouldOverrideUrlLoading(wv, shop));
        Intent second = shadowOf(home).getNextStartedActivity();
        assertEquals(SecondLevelPageActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(shop, second.getStringExtra("Second_Level_Url"));

        // An apk link and mailto, tel and geo URIs each go out as ACTION_VIEW with no component,
        // leaving the choice of handler to the system; the web view stays on page2.
        for (String url : new String[] {"http://h.portal-host.example/Index/index/app.apk", "mailto:a@b.example",
                "tel:10086", "geo:30.5,114.3"}) {
            assertTrue(client.shouldOverrideUrlLoading(wv, url));
            Intent system = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, system.getAction());
            assertEquals(url, system.getDataString());
            assertNull(system.getComponent());
        }
        assertEquals(page2, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void pageScriptReadsVersionAndScreenSize() throws Exception {
        open();
        ShadowWebView page = shadowOf(wv);
        // The page reaches these objects by the names they are registered under; UiUtil is the
        // activity itself. The version code is 2 and the version name 1.0.
        assertEquals(2, ((HomeActivity.JS_Info_versionCode) page.getJavascriptInterface("_WebView_JS_versionCode")).versionCode());
        assertEquals("1.0", ((HomeActivity.JsInfo) page.getJavascriptInterface("_WebView_JS_Info")).VersionName());
        HomeActivity uiUtil = (HomeActivity) page.getJavascriptInterface("UiUtil");
        DisplayMetrics m = home.getResources().getDisplayMetrics();
        assertEquals(m.widthPixels, uiUtil.getScreenWidth());
        assertEquals(m.heightPixels, uiUtil.getScreenHeight());
    }

    @Test
    public void backGoesBackInThePageThenAsksToQuit() {
        open();
        // With two history entries the web view can go back, so the first back key goes back one
        // page and asks nothing.
        shadowOf(wv).pushEntryToHistory(HOME);
        shadowOf(wv).pushEntryToHistory(HOME + "?p=2");
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no page left to go back to, back raises the quit dialog; only its positive button
        // finishes the activity, once the looper has run.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出软件?", shadowOf(ask).getMessage());
        assertFalse(home.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutNetworkItPromptsForSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline at start: it shows
        // a toast and a settings prompt.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前网络不可用，点击确定设置网络", shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system settings screen by its class name.
        assertEquals("com.android.settings.Settings", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeShowsTheUnreadStoredMessages() {
        // Both messages inserted before opening count as unread, so the badge shows 2 and the
        // device vibrates for 300 ms.
        MsgStore.getInstance().insertMessage("{\"pid\":\"1\",\"content\":\"a\"}");
        MsgStore.getInstance().insertMessage("{\"pid\":\"2\",\"content\":\"b\"}");
        open();
        assertEquals(View.VISIBLE, badge().getVisibility());
        assertEquals("2", badge().getText().toString());
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void pushedClientIdGoesToTheServer() throws Exception {
        open();
        // Delivers a client id to the app as the push service would; the test expects the
        // hand-over to be accepted.
        assertTrue(PushManager.handOverClientId("cid-1"));
        waitFor(() -> BackendServer.pushClientIds().contains("cid-1"));
        // The server records a vcid for each client id, and Constant.mCid must equal the one
        // issued for the first.
        String vcid = BackendServer.state().getAsJsonObject("push").get("cid-1").getAsString();
        assertEquals(vcid, Constant.mCid);
        // once the server has answered, later client ids go with the same vcid
        waitFor(() -> vcid.equals(PreferenceUtil.getPreference(home, "Key_VCID")));
        PushManager.handOverClientId("cid-2");
        waitFor(() -> BackendServer.pushClientIds().contains("cid-2"));
        assertEquals(vcid, BackendServer.state().getAsJsonObject("push").get("cid-2").getAsString());
    }

    @Test
    public void pushedMessageIsStoredAndRaisesTheBadge() throws Exception {
        open();
        // The payload is the JSON MsgStore keeps, with pid, content and time fields.
        assertTrue(PushManager.handOverMessage("t1", "m1",
                "{\"pid\":\"9\",\"content\":\"新消息\",\"time\":\"12:00\"}".getBytes("UTF-8")));
        // The message reaches the badge through the main looper, so the looper is run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge().getVisibility());
        assertEquals("1", badge().getText().toString());
        assertEquals("新消息", MsgStore.getInstance().getAllMsg().get(0).getContent());
    }
}

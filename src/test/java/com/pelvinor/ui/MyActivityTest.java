/*
 * Robolectric tests of the My tab, MyActivity, and of the DownloadApk update check started from
 * it. Signed out, the tab offers sign-in through WXEntryActivity. Signed in, it fills its user
 * fields from the server and stores the user in preferences, and sign-out clears the token and
 * those fields. The static signIn drives the login screen as a user would, and text reads a
 * TextView by id. Requests run on Volley's threads, so checks wait for visible results, and the
 * version test edits BackendServer.state() to steer the server's answers.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pelvinor.service.DownloadApk;
import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.android.volley.NetworkDispatcher;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.my.AccountcenterActivity;
import com.pelvinor.util.PreferenceUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class MyActivityTest extends AppTestBase {

    /** Signs in on the login screen as a user would; returns the login screen. */
    public static WXEntryActivity signIn(Intent intent, String phone, String pswd) throws Exception {
        // The intent may be the one a tab started for result, so the login screen sees its
        // caller's request. An empty Intent gives a standalone sign-in.
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_tel)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pswd)).setText(pswd);
        login.findViewById(R.id.layout_login).performClick();
        // Returns only once the login screen is finishing, so callers can read its result code
        // straight away.
        waitFor(() -> login.isFinishing());
        return login;
    }

    /**
     * The Robolectric application's NotificationManager, used to check that the download leaves no
     * notification behind.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getInstance must return the tab just built, because the login screen refreshes the tab
     * through it.
     */
    @Test
    public void loggedOutEntryOpensLoginForResultAndTheSignInFillsTheTab() throws Exception {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertSame(my, MyActivity.getInstance());
        assertEquals(View.VISIBLE, my.findViewById(R.id.layout_unlogin).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.layout_logined).getVisibility());

        my.findViewById(R.id.layout_unlogin).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(MyActivity.REQUEST_CODE_LOGIN, toLogin.requestCode);

        // the login screen refreshes the tab through getInstance().getUserInfo()
        WXEntryActivity login = signIn(toLogin.intent, "13800000000", "123456");
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The balance arrives from an asynchronous user-info request, so the test waits for its
        // text before checking the rest.
        waitFor(() -> text(my, R.id.wodeyue).equals("88.00"));
        assertEquals(View.VISIBLE, my.findViewById(R.id.layout_logined).getVisibility());
        assertEquals("小草", text(my, R.id.tv_name));
    }

    @Test
    public void loggedInTabLoadsTheUserAndStoresItsPreferences() throws Exception {
        signIn(new Intent(), "13800000000", "123456");
        // Counted before the tab exists, so the check after destroy compares with the threads that
        // were alive already.
        long dispatchers = volleyDispatchers();
        ActivityController<MyActivity> tab = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity my = tab.get();
        ImageView head = (ImageView) my.findViewById(R.id.iv_head);
        waitFor(() -> text(my, R.id.wodejifen).equals("120"));
        // the layout's placeholder is a shape; the avatar comes as a bitmap
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
        assertEquals("小草", text(my, R.id.tv_name));
        assertEquals("88.00", text(my, R.id.wodeyue));
        assertEquals("2", text(my, R.id.wodejuanbao));
        assertEquals("13800000000", PreferenceUtil.getPreference(my, "_PHONE"));
        assertEquals("1001", PreferenceUtil.getPreference(my, "_u_id"));
        assertTrue(PreferenceUtil.getPreference(my, "_Avatar").endsWith(".png"));

        // the name row opens the account centre
        my.findViewById(R.id.layout_logined).performClick();
        assertEquals(AccountcenterActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());

        // closing the tab ends the request threads it started
        tab.pause().stop().destroy();
        // Passes once the live dispatcher count is back at or below the count taken before the tab
        // was built.
        waitFor(() -> volleyDispatchers() <= dispatchers);
    }

    /**
     * Counts live Volley NetworkDispatcher threads across the whole JVM, not just those of this
     * tab.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void versionRowChecksTheServerForANewerVersion() throws Exception {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals("1.0", text(my, R.id.v_banben));

        // the server has 2.1: the update dialog comes up
        my.findViewById(R.id.my_banben).performClick();
        // The row only asks for DownloadApk to start. Robolectric does not run started services,
        // so the test builds it and calls startCommand itself with start id 1.
        Intent start = shadowOf(my).getNextStartedService();
        assertEquals(DownloadApk.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadApk.class, start).create().startCommand(0, 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("软件版本更新", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增附近商家地图"));

        // 立即更新 downloads the served apk, then asks to install it
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peek leaves the intent queued, and the next line takes it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + DownloadApk.saveFileName, install.getDataString());
        // The saved file must match, byte for byte, the base64 content the server state holds for
        // the 2.1 apk path.
        assertArrayEquals(Base64.getDecoder().decode(BackendServer.state().getAsJsonObject("files")
                .get("/Public/apk/pelvinor_2.1.apk").getAsString()), Files.readAllBytes(Paths.get(DownloadApk.saveFileName)));
        assertEquals(0, shadowOf(notifications()).size());
        // the check and the download both go over https
        String sent = BackendServer.requests().toString();
        assertTrue(sent, sent.contains("POST https://app-server.example/Api/checkUpdate?access_token="));
        assertTrue(sent, sent.contains("GET https://app-server.example/Public/apk/pelvinor_2.1.apk"));

        // the same version as the app's, checked with the progress shown: a toast says so and the progress goes
        BackendServer.state().getAsJsonObject("latest").getAsJsonObject("android").addProperty("appversions", "1.0");
        DownloadApk.isShowMsg = true;
        my.findViewById(R.id.my_banben).performClick();
        Robolectric.buildService(DownloadApk.class, shadowOf(my).getNextStartedService()).create().startCommand(0, 2);
        waitFor(() -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is now the progress dialog the check opened, and it must be dismissed
        // once the toast appears.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the server cannot be reached: a toast says the check failed
        BackendServer.stop();
        my.findViewById(R.id.my_banben).performClick();
        Robolectric.buildService(DownloadApk.class, shadowOf(my).getNextStartedService()).create().startCommand(0, 3);
        waitFor(() -> "获取版本信息失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // DownloadApk.isShowMsg is static, so it is set back here and later tests run without the
        // progress.
        DownloadApk.isShowMsg = false;
    }

    /**
     * Sign-out blanks the token in Constant and in preferences and resets the tab. A second user
     * then signs in on the IM tab and must get merchant 52's list and its own IM id.
     */
    @Test
    public void signOutClearsTheUserSoTheNextSignInGetsItsOwnImList() throws Exception {
        signIn(new Intent(), "13800000000", "123456");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        waitFor(() -> text(my, R.id.wodeyue).equals("88.00"));
        // A signed-in user's token is kept in preferences under _UToken as well as in Constant.
        assertEquals(Constant.mUToken, PreferenceUtil.getPreference(my, "_UToken"));
        my.findViewById(R.id.my_tuichu).performClick();
        assertEquals("", Constant.mUToken);
        assertEquals("", PreferenceUtil.getPreference(my, "_UToken"));
        assertEquals(View.VISIBLE, my.findViewById(R.id.layout_unlogin).getVisibility());
        assertEquals("0", text(my, R.id.wodeyue));

        // another user, of the merchant 52, signs in on the IM tab
        BackendServer.state().getAsJsonArray("users").add(com.google.gson.JsonParser.parseString(
                "{uid:'1002',jid:'52',username:'13900000000',mobile:'13900000000',password:'abcdef'}"));
        ImqActivity imq = Robolectric.buildActivity(ImqActivity.class).setup().get();
        imq.findViewById(R.id.tv_no_login).performClick();
        Intent toLogin = shadowOf(imq).getNextStartedActivityForResult().intent;
        signIn(toLogin, "13900000000", "abcdef");
        shadowOf(imq).receiveResult(toLogin, android.app.Activity.RESULT_OK, null);
        waitFor(() -> ImqActivityTest.list(imq).getCount() > 0);
        // Row 0 is now merchant 52's entry and the IM id ends in 1002, so nothing of user 1001's
        // IM account was kept.
        assertEquals("西湖茶点", ImqActivityTest.name(ImqActivityTest.list(imq), 0));
        assertEquals("luofanguser1002", Constant.BaiChuanID);
    }
}

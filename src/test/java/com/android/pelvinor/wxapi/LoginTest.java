/*
 * Robolectric tests for the login screen WXEntryActivity, run against a stub backend and stubbed
 * QQ, WeChat and Weibo SDKs whose accounts the tests set. Helpers open the screen, fill in and
 * submit the password form, and read the latest toast or the stored token. A successful sign-in
 * must finish the screen with RESULT_OK, keep Constant.mUToken equal to the stored _UToken and
 * leave that token known to the backend. A failed one must leave the stored token empty and the
 * screen open.
 */
package com.android.pelvinor.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.util.PreferenceUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class LoginTest extends AppTestBase {

    @Before
    public void signedOut() {
        // Clearing the shared static token keeps one test's login from leaking into the next; with
        // no accounts set, the third-party buttons end in the cancel message, as the last test
        // checks.
        Constant.mUToken = "";
        Tencent.setAccount(null, null, null, null);
        WXAPIFactory.setAccount(null, null, null);
        SsoHandler.setAccount(null, null, null);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String savedToken(Activity a) {
        return PreferenceUtil.getPreference(a.getApplicationContext(), "_UToken");
    }

    static WXEntryActivity open(Intent intent) {
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    static void signIn(WXEntryActivity login, String user, String pswd) {
        ((EditText) login.findViewById(R.id.et_tel)).setText(user);
        ((EditText) login.findViewById(R.id.et_pswd)).setText(pswd);
        // Clicks the same view the user taps, so the screen's own validation and request run
        // unchanged.
        login.findViewById(R.id.layout_login).performClick();
    }

    @Test
    public void passwordSignInRefreshesMyTab() throws Exception {
        // MyActivity is set up first so the test can check that signing in on another screen
        // updates this tab's balance and name without the test resuming it.
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        WXEntryActivity login = open(null);
        signIn(login, "13800000000", "123456");
        waitFor(() -> login.isFinishing());
        assertEquals("登录成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(Constant.mUToken, savedToken(login));
        // The token must also exist in the backend's token table, not just be saved locally.
        assertTrue(BackendServer.state().getAsJsonObject("tokens").has(Constant.mUToken));
        // The balance arrives in an asynchronous reply, so the test waits for it before reading
        // the name.
        waitFor(() -> "88.00".equals(((TextView) my.findViewById(R.id.wodeyue)).getText().toString()));
        assertEquals("小草", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void passwordSignInWithBackUrlOpensThePage() throws Exception {
        // BACK_URL asks the login screen to open a page after a successful sign-in.
        WXEntryActivity login = open(new Intent().putExtra(WXEntryActivity.BACK_URL, "orders"));
        signIn(login, "13800000000", "123456");
        waitFor(() -> login.isFinishing());
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(SecondLevelPageActivity.class.getName(), page.getComponent().getClassName());
        // The expected link puts the back URL and the new token into the path: with token t, it
        // ends in linkurl/orders/utoken/t.html.
        assertEquals("https://api.example/Api/appToView/linkurl/orders/utoken/" + Constant.mUToken + ".html",
                page.getStringExtra("LINK"));
    }

    @Test
    public void passwordSignInRefusals() throws Exception {
        WXEntryActivity login = open(null);
        signIn(login, "13800000000", "");
        // The empty-password check happens before any request is sent, so the toast is read at
        // once without waiting.
        assertEquals("用户名或密码不能为空", toast());
        signIn(login, "13800000000", "654321");
        // A wrong password reaches the backend, and showing the reply's message takes time, hence
        // the wait.
        waitFor(() -> "登录失败,密码错误".equals(toast()));
        // With the backend stopped, the request itself fails; the condition excludes the
        // wrong-password text so that the earlier toast can't satisfy it.
        BackendServer.stop();
        signIn(login, "13800000000", "123456");
        waitFor(() -> toast().startsWith("登录失败,") && !toast().equals("登录失败,密码错误"));
        assertEquals("", savedToken(login));
        assertFalse(login.isFinishing());
    }

    /** Clicks a sign-in button and waits until the screen closes, signed in; returns the backend's user. */
    static String thirdSignIn(WXEntryActivity login, int button) throws Exception {
        // The returned value is the user id that the backend maps to the new token, which lets
        // callers compare accounts across sign-ins.
        login.findViewById(button).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(Constant.mUToken, savedToken(login));
        return BackendServer.state().getAsJsonObject("tokens").get(Constant.mUToken).getAsString();
    }

    @Test
    public void qqSignIn() throws Exception {
        Tencent.setAccount("QQOPENID1", "qqtoken1", "阿青", "http://q.example/a.png");
        String uid = thirdSignIn(open(null), R.id.use_qq);
        assertEquals("QQOPENID1", BackendServer.userField("阿青", "openid"));
        assertEquals("1002", uid);
        // the same QQ account signs in to the same user, whatever its access token
        Constant.mUToken = "";
        // Only the access token differs from the first account; the in-memory token was cleared
        // just before, so this second run starts signed out.
        Tencent.setAccount("QQOPENID1", "qqtoken2", "阿青", "http://q.example/a.png");
        assertEquals(uid, thirdSignIn(open(null), R.id.use_qq));
    }

    @Test
    public void weChatSignIn() throws Exception {
        WXAPIFactory.setAccount("wxopen1", "微微", "http://wx.example/h.png");
        // The controller is kept so the WeChat answer can be delivered to this same activity with
        // newIntent.
        ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class).setup();
        c.get().findViewById(R.id.use_weixin).performClick();
        // WeChat answers by starting WXEntryActivity again, which sits on top
        Intent answer = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        c.newIntent(answer);
        waitFor(() -> c.get().isFinishing());
        assertEquals(Constant.mUToken, savedToken(c.get()));
        assertEquals("微微", BackendServer.userField("微微", "nickname"));
        assertEquals("2", BackendServer.userField("微微", "source"));
    }

    @Test
    public void weiboSignIn() throws Exception {
        // The Weibo uid given here must end up as the backend user's openid.
        SsoHandler.setAccount("5550001", "wbtoken", "微博用户");
        thirdSignIn(open(null), R.id.use_sina);
        assertEquals("5550001", BackendServer.userField("微博用户", "openid"));
    }

    @Test
    public void cancelledOrFailedThirdSignInsSaveNoToken() throws Exception {
        WXEntryActivity login = open(null);
        String cancel = login.getString(R.string.auth_cancel);
        for (int button : new int[] {R.id.use_qq, R.id.use_sina}) {
            // The toast is reset before each click so a toast from the previous button can't pass
            // the check.
            ShadowToast.reset();
            login.findViewById(button).performClick();
            // Idling the main looper lets queued main-thread work run before the toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cancel, toast());
        }
        login.findViewById(R.id.use_weixin).performClick();
        // The answer intent that WeChat would start is delivered directly; with no WeChat account
        // set, it ends in the cancel message.
        login.onNewIntent(shadowOf(login).getNextStartedActivity());
        assertEquals(cancel, toast());
        // a WeChat code that WeChat's server does not know
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "forged";
        // onResp is called directly with a success code and a code the stub server rejects; the
        // test then waits for the code-exchange request to reach the backend, and after that for
        // the failure message.
        login.onResp(resp);
        waitFor(() -> BackendServer.requests().toString().contains("/sns/oauth2/access_token"));
        waitFor(() -> login.getString(R.string.auth_failure).equals(toast()));
        // the app's sign-in request fails: the user is told
        SsoHandler.setAccount("5550001", "wbtoken", "微博用户");
        // Weibo authorization succeeds, but the backend is stopped, so only the app's own sign-in
        // request fails.
        BackendServer.stop();
        login.findViewById(R.id.use_sina).performClick();
        waitFor(() -> toast().startsWith("登录失败,"));
        assertEquals("", savedToken(login));
        // The backend still holds exactly one user, so none of these attempts created an account.
        assertEquals(1, BackendServer.state().getAsJsonArray("users").size());
        assertFalse(login.isFinishing());
    }
}

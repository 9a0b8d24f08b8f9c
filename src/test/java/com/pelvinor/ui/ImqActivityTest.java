/*
 * Robolectric tests of the IM contact tab, ImqActivity. Signed out, the tab shows a sign-in text
 * that opens WXEntryActivity for a result. Signed in, it loads a list of ChatBean contacts from
 * BackendServer, stores the user in preferences and keeps the IM account that buildChat returns.
 * Before each test, signedOut clears the token and IM statics in Constant and YWAPI and resets
 * LocationClient, so no test sees another's sign-in or position. Answers arrive asynchronously, so
 * checks first wait with waitFor on a visible condition, and loaded() bundles the usual
 * build-then-wait step.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.pelvinor.AppTestBase;
import com.pelvinor.application.MyApplication;
import com.pelvinor.bean.ChatBean;
import com.pelvinor.ui.my.NewPasswordActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class ImqActivityTest extends AppTestBase {

    /**
     * One phone number serves to sign in and as the value expected back as the stored phone and
     * nickname, so the server's user record for it must match both.
     */
    static final String PHONE = "13800000000";

    /**
     * Runs before each test and blanks the token and IM id and password in Constant. Tests that
     * need a user call signIn() themselves.
     */
    @Before
    public void signedOut() {
        Constant.mUToken = "";
        Constant.BaiChuanID = "";
        Constant.BaiChuanPswd = "";
        // With no IM account set, a tap on a contact is refused at IM sign-in until a test sets
        // one, as refusedImSignInOpensNoChat relies on.
        YWAPI.setAccount(null, null);
        LocationClient.reset();
    }

    /**
     * Package-visible and static so MyActivityTest can read the same list.
     */
    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_imq);
    }

    /**
     * Builds the tab through create, start and resume, then returns once the adapter has a row,
     * that is, after the asynchronous load is done. It waits on the list, so it suits only tests
     * whose user is already signed in.
     */
    static ImqActivity loaded() throws Exception {
        final ImqActivity imq = Robolectric.buildActivity(ImqActivity.class).setup().get();
        waitFor(() -> list(imq).getCount() > 0);
        return imq;
    }

    /**
     * Adapter items are ChatBean, so the cast holds for any row of this list.
     */
    static String name(ListView list, int i) {
        return ((ChatBean) list.getAdapter().getItem(i)).getName();
    }

    /**
     * Walks the whole signed-out path: the sign-in text starts the login screen with
     * REQUEST_CODE_LOGIN, a real sign-in there finishes with RESULT_OK, and handing that result
     * back makes the tab load and show the list.
     */
    @Test
    public void signedOutShowsSignInTextAndSignInBringsTheList() throws Exception {
        ImqActivity imq = Robolectric.buildActivity(ImqActivity.class).setup().get();
        assertEquals(View.VISIBLE, imq.findViewById(R.id.tv_no_login).getVisibility());
        assertEquals(View.GONE, list(imq).getVisibility());

        imq.findViewById(R.id.tv_no_login).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(imq).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(ImqActivity.REQUEST_CODE_LOGIN, toLogin.requestCode);

        final WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_tel)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pswd)).setText("123456");
        // The login screen finishes only after the server answers, hence the wait on isFinishing
        // before reading its result code.
        login.findViewById(R.id.layout_login).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Passing the intent the tab itself started lets receiveResult match it to the pending
        // request code and call onActivityResult.
        shadowOf(imq).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        waitFor(() -> list(imq).getCount() > 0);
        assertEquals(View.GONE, imq.findViewById(R.id.tv_no_login).getVisibility());
        assertEquals(View.VISIBLE, list(imq).getVisibility());
    }

    /**
     * After sign-in the tab writes the server's user fields to preferences. Six rows come back for
     * user 1001 of merchant 36: the merchant in row 0, then its shops, with the last one in row 5.
     */
    @Test
    public void signedInStoresTheUserThenListsMerchantFirstThenItsShops() throws Exception {
        signIn();
        ImqActivity imq = loaded();
        assertEquals("1001", PreferenceUtil.getPreference(imq, "_u_id"));
        assertEquals("36", PreferenceUtil.getPreference(imq, "_j_id"));
        assertEquals(PHONE, PreferenceUtil.getPreference(imq, "_PHONE"));
        assertEquals(PHONE, PreferenceUtil.getPreference(imq, "_NickName"));
        assertTrue(PreferenceUtil.getPreference(imq, "_Avatar").endsWith("default.png"));
        ListView list = list(imq);
        assertEquals(6, list.getCount());
        assertEquals("邻里生活馆", name(list, 0));
        assertEquals("邻里生活馆(湖滨店)", name(list, 1));
        assertEquals("活力健身中心", name(list, 5));
    }

    /**
     * The IM id expected here ends in the user id 1001, and the password must equal the server's
     * im_password field for PHONE.
     */
    @Test
    public void keepsTheImAccountThatBuildChatReturns() throws Exception {
        signIn();
        loaded();
        assertEquals("luofanguser1001", Constant.BaiChuanID);
        assertEquals(BackendServer.userField(PHONE, "im_password"), Constant.BaiChuanPswd);
    }

    /**
     * The tab is paused while NewPasswordActivity resets the password for PHONE. The tab then
     * lists six rows, so the reset leaves that user signed in. While paused, the tab keeps its
     * sign-in text, and only resume triggers the reload.
     */
    @Test
    public void loginChangeElsewhereReloadsOnResume() throws Exception {
        ActivityController<ImqActivity> c = Robolectric.buildActivity(ImqActivity.class).setup();
        final ImqActivity imq = c.get();
        c.pause();
        final NewPasswordActivity reset = Robolectric.buildActivity(NewPasswordActivity.class,
                new Intent().putExtra("TEL", PHONE)).setup().get();
        ((EditText) reset.findViewById(R.id.new_pswd_0)).setText("654321");
        ((EditText) reset.findViewById(R.id.new_pswd_1)).setText("654321");
        reset.findViewById(R.id.new_ok).performClick();
        waitFor(() -> reset.isFinishing());
        assertEquals(View.VISIBLE, imq.findViewById(R.id.tv_no_login).getVisibility());
        c.resume();
        waitFor(() -> list(imq).getCount() == 6);
        assertEquals(View.GONE, imq.findViewById(R.id.tv_no_login).getVisibility());
    }

    /**
     * Once the IM account is set to the one buildChat returned, IM sign-in succeeds. Tapping row
     * 2, a shop, then opens a chat whose intent carries that shop's IM user id.
     */
    @Test
    public void tappingAContactSignsInToImAndOpensItsChat() throws Exception {
        signIn();
        ImqActivity imq = loaded();
        YWAPI.setAccount(Constant.BaiChuanID, Constant.BaiChuanPswd);
        ListView list = list(imq);
        list.performItemClick(null, 2, 2);
        // Idling runs the main-thread work posted by the IM sign-in callback, which is where the
        // chat activity is started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(imq).getNextStartedActivity();
        assertEquals(YWIMKit.ACTION_CHATTING, chat.getAction());
        assertEquals("cx_shop_2", chat.getStringExtra(YWIMKit.EXTRA_USER_ID));
    }

    /**
     * LocationClient.setLocation supplies the fix handed to the tab's location listener. The tab
     * keeps it in its statics meLat, meLng and city, and PostionMeActivity centres its map on that
     * stored fix.
     */
    @Test
    public void gcj02PositionIsKeptForPostionMe() throws Exception {
        BDLocation here = new BDLocation();
        here.setLatitude(30.259);
        here.setLongitude(120.164);
        here.setCity("杭州市");
        LocationClient.setLocation(here);
        Robolectric.buildActivity(ImqActivity.class).setup();
        // Delivers the location callback that setup queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.259, ImqActivity.meLat, 0);
        assertEquals(120.164, ImqActivity.meLng, 0);
        assertEquals("杭州市", ImqActivity.city);

        Intent show = new Intent().putExtra("addrStr", "湖滨店").putExtra("lat", "30.26").putExtra("lng", "120.17");
        PostionMeActivity me = Robolectric.buildActivity(PostionMeActivity.class, show).setup().get();
        MapView map = (MapView) me.findViewById(R.id.map_view);
        // 30.259 comes from ImqActivity.meLat, not from the "30.26" latitude extra in the intent.
        assertEquals(30.259, map.getMap().getMapStatus().target.latitude, 0);
        assertEquals(120.164, map.getMap().getMapStatus().target.longitude, 0);
    }

    /**
     * The first tap comes with no IM account set and the second with the right id but a wrong
     * password. Neither may start an activity.
     */
    @Test
    public void refusedImSignInOpensNoChat() throws Exception {
        signIn();
        ImqActivity imq = loaded();
        list(imq).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(imq).getNextStartedActivity());
        YWAPI.setAccount(Constant.BaiChuanID, "wrong");
        list(imq).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(imq).getNextStartedActivity());
    }

    @Test
    public void staleTokenStoresNoUserAndServerDownToasts() throws Exception {
        // The server does not accept this token, so buildChat stores no user and the list stays
        // empty.
        Constant.mUToken = "stale";
        final AtomicBoolean answered = new AtomicBoolean();
        // the screen shows no sign of buildChat's answer: wait until its request is done with
        MyApplication.getRequestQueue().addRequestFinishedListener(r -> {
            // Other requests also finish through the shared queue, so only the buildChat URL sets
            // the flag.
            if (r.getUrl().endsWith("buildChat")) {
                answered.set(true);
            }
        });
        final ImqActivity imq = Robolectric.buildActivity(ImqActivity.class).setup().get();
        waitFor(answered::get);
        assertEquals("", PreferenceUtil.getPreference(imq, "_u_id"));
        assertEquals(0, list(imq).getCount());

        // With the server stopped, every request fails, and the tab's error toast starts with the
        // request-failed prefix.
        BackendServer.stop();
        signIn();
        Robolectric.buildActivity(ImqActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求失败，"));

        // a stored user goes straight to the chat list: its failure closes the loading and says so
        PreferenceUtil.putPreference(imq, "_u_id", "1001");
        PreferenceUtil.putPreference(imq, "_j_id", "36");
        ShadowToast.reset();
        Robolectric.buildActivity(ImqActivity.class).setup();
        // The latest dialog is the loading dialog shown during setup. It is captured before
        // waiting because the failure must both toast and close it.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !loading.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求失败，"));
    }

    /**
     * A cancelled result leaves the sign-in text showing and sends no request. Afterwards, with
     * _u_id and _j_id already stored, loading never calls mobile_userinfo.
     */
    @Test
    public void cancelledSignInKeepsSignInTextAndStoredUserSkipsUserInfo() throws Exception {
        ImqActivity imq = Robolectric.buildActivity(ImqActivity.class).setup().get();
        imq.findViewById(R.id.tv_no_login).performClick();
        // The intent passed back is the one the tab started, so the result reaches the tab's login
        // request.
        shadowOf(imq).receiveResult(shadowOf(imq).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, imq.findViewById(R.id.tv_no_login).getVisibility());
        assertTrue(BackendServer.requests().isEmpty());

        PreferenceUtil.putPreference(imq, "_u_id", "1001");
        PreferenceUtil.putPreference(imq, "_j_id", "36");
        signIn();
        loaded();
        // Searches the text of all recorded requests, so any request whose text contains
        // mobile_userinfo fails the check.
        assertFalse(BackendServer.requests().toString().contains("mobile_userinfo"));
    }
}

/*
 * Robolectric tests for the shipping address screens: the address list, the new and edit forms
 * with their province, city and district wheel picker, and the list's picker mode. In picker mode
 * a second-level web page sends the user to the list and gets the chosen address back in a link.
 * Helpers open the list and wait for its server answer, lay out the ListView so rows exist, tap
 * wheels at a touch position, and read user 1001's addresses from the fake backend. Tests adjust
 * backend state before opening a screen, then check rows, toasts, result codes, started intents
 * and the requests the server received.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.google.gson.JsonElement;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class ShopAddressTest extends AppTestBase {

    /** Opens the list of a signed-in user and waits until its answer is on the screen: rows, or the empty state. */
    private static ShopAddressActivity openList(Intent intent) throws Exception {
        final ShopAddressActivity a = Robolectric.buildActivity(ShopAddressActivity.class, intent).setup().get();
        // The list loads asynchronously, so this waits on either outcome: a non-empty adapter or
        // the notData view turned visible.
        waitFor(() -> list(a).getAdapter().getCount() > 0 || a.findViewById(R.id.notData).getVisibility() == View.VISIBLE);
        return a;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.addressList);
    }

    private static View row(Activity a, int i) {
        ListView l = list(a);
        // A ListView creates row views only when laid out, so it is measured and laid out at
        // 480x800 first; getChildAt counts only rows that fit, so i must be among them.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 800);
        return l.getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a wheel k items below its current one. */
    private static void turn(View wheel, int k) {
        // Taps k item heights of 36 dp below the wheel's centre, converted to pixels by the
        // display density: k = 2 at density 1.5 taps 108 px below centre, and k = 0 taps the
        // centre.
        float y = wheel.getHeight() / 2f + k * 36 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap rather than a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Opens the area picker, turns province, city and district by the given steps and confirms. */
    private static void pickArea(Activity form, int p, int c, int d) {
        form.findViewById(R.id.selectArea).performClick();
        // The picker is the application's latest popup window, shown by the selectArea click.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = pop.getContentView();
        // Province is turned before city and city before district, since each wheel's items follow
        // the one before.
        turn(v.findViewById(R.id.id_province), p);
        turn(v.findViewById(R.id.id_city), c);
        turn(v.findViewById(R.id.id_district), d);
        v.findViewById(R.id.confirm).performClick();
        // Confirming must close the popup.
        assertFalse(pop.isShowing());
    }

    private static void fill(Activity form, int id, String s) {
        ((TextView) form.findViewById(id)).setText(s);
    }

    /**
     * Joins the JSON of every address owned by user 1001, one per line; an empty result means that
     * user has none left.
     */
    private static String addressesOf1001() {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : BackendServer.state().getAsJsonArray("addresses")) {
            if (e.getAsJsonObject().get("userid").getAsString().equals("1001")) {
                sb.append(e).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void listMarksTheDefaultAddress() throws Exception {
        signIn();
        // Adds a second address with defaults '0' for the signed-in user before the list loads.
        BackendServer.state().getAsJsonArray("addresses").add(com.google.gson.JsonParser.parseString(
                "{receivingid:'7',userid:'1001',name:'李四',phone:'13900000000',address:'广东省深圳市南山区',"
                        + "maddress:'科技园1号',zipcode:'518000',defaults:'0'}"));
        ShopAddressActivity a = openList(new Intent());
        assertEquals(2, list(a).getAdapter().getCount());
        View first = row(a, 0), second = row(a, 1);
        assertEquals("张三", text(first, R.id.name));
        // The row joins the stored area, spaced between province, city and district, directly onto
        // the street.
        assertEquals("浙江省 杭州市 上城区湖滨路18号", text(first, R.id.detailAddress));
        assertEquals("[默认地址]", text(first, R.id.phone1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.phone1).getVisibility());
        assertEquals("李四", text(second, R.id.name));
        // A non-default row hides the mark with INVISIBLE, keeping its space, not GONE.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.phone1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.notData).getVisibility());
    }

    @Test
    public void noAddressesShowsTheEmptyState() throws Exception {
        signIn();
        // Removes the first stored address, leaving the signed-in user with none.
        BackendServer.state().getAsJsonArray("addresses").remove(0);
        ShopAddressActivity a = openList(new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.notData).getVisibility());
        assertEquals(0, list(a).getAdapter().getCount());
    }

    @Test
    public void areaWheelsFollowProvinceThenCity() throws Exception {
        signIn();
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
        pickArea(form, 2, 1, 2); // 浙江省 -> its 2nd city 宁波市 -> that city's 3rd district
        assertEquals("浙江省宁波市北仑区", text(form.getWindow().getDecorView(), R.id.areaText));
        pickArea(form, 4, 2, 0); // 广东省 -> 珠海市 -> 香洲区
        assertEquals("广东省珠海市香洲区", text(form.getWindow().getDecorView(), R.id.areaText));
        // Once the picker closes, the form window's alpha is back to fully opaque.
        assertEquals(1f, form.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void eachEmptyFieldIsRefusedInFormOrder() throws Exception {
        signIn();
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
        // Save checks the fields in this order and stops at the first empty one, so each click
        // shows the next refusal once the previous field has been filled.
        String[] refusals = {"用户姓名不能为空", "用户电话不能为空", "省市区不能为空", "详细地址不能为空", "邮政编码不能为空"};
        for (int i = 0; i < refusals.length; i++) {
            form.findViewById(R.id.right).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            switch (i) {
            case 0: fill(form, R.id.userName, "王五"); break;
            case 1: fill(form, R.id.userPhone, "13700000000"); break;
            // Filling the area goes through the picker; 0, 0, 1 turns only the district wheel.
            case 2: pickArea(form, 0, 0, 1); break;
            case 3: fill(form, R.id.detailAddress, "长安街1号"); break;
            // The last round leaves the zip code empty, so the fifth click shows its refusal.
            default: break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No save request reached the server and the form stayed open, so an empty field blocks
        // saving entirely.
        assertFalse(BackendServer.requests().toString().contains("mobile_user_receiving"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void newAddressIsSavedAndListed() throws Exception {
        signIn();
        ShopAddressActivity a = openList(new Intent());
        a.findViewById(R.id.newAddress).performClick();
        Intent toForm = shadowOf(a).getNextStartedActivity();
        assertEquals(NewAddressActivity.class.getName(), toForm.getComponent().getClassName());
        final NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, toForm).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.m_sel).getVisibility());
        fill(form, R.id.userName, "王五");
        fill(form, R.id.userPhone, "13700000000");
        pickArea(form, 3, 1, 0);
        fill(form, R.id.detailAddress, "观前街2号");
        fill(form, R.id.areaCode, "215000");
        form.findViewById(R.id.right).performClick();
        // A successful save shows a toast and finishes the form with result code 2; the list
        // reloads only when that result is delivered to it.
        waitFor(() -> form.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(form).getResultCode());
        // Robolectric does not pass the form's result back by itself, so the test delivers it to
        // the list with the same intent.
        shadowOf(a).receiveResult(toForm, 2, null);
        waitFor(() -> list(a).getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        View added = row(a, 1);
        assertEquals("王五", text(added, R.id.name));
        // Unlike the seeded address, the added row shows area and street with no spaces.
        assertEquals("江苏省苏州市姑苏区观前街2号", text(added, R.id.detailAddress));
        // the form starts as the default address, so the new one takes the mark
        assertEquals(View.VISIBLE, added.findViewById(R.id.phone1).getVisibility());
        assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.phone1).getVisibility());
    }

    @Test
    public void signedOutAddOpensLogin() throws Exception {
        // Clears the user token before opening the list, so adding an address leads to the login
        // screen.
        Constant.mUToken = "";
        ShopAddressActivity a = Robolectric.buildActivity(ShopAddressActivity.class).setup().get();
        a.findViewById(R.id.newAddress).performClick();
        assertEquals(WXEntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // the list's call reaches the server now, not in the next test
        waitFor(() -> BackendServer.requests().toString().contains("mobile_user_receiving"));
    }

    @Test
    public void editSavesTheChangeAndTheListShowsIt() throws Exception {
        signIn();
        ShopAddressActivity a = openList(new Intent());
        row(a, 0).findViewById(R.id.addressEdit).performClick();
        Intent toForm = shadowOf(a).getNextStartedActivity();
        final EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class, toForm).setup().get();
        // The edit form is filled from the tapped row, with the stored area and the street in
        // separate fields.
        assertEquals("张三", text(form.getWindow().getDecorView(), R.id.userName));
        assertEquals("浙江省 杭州市 上城区", text(form.getWindow().getDecorView(), R.id.areaText));
        assertEquals("湖滨路18号", text(form.getWindow().getDecorView(), R.id.detailAddress));
        assertEquals("310000", text(form.getWindow().getDecorView(), R.id.areaCode));
        assertEquals(View.VISIBLE, form.findViewById(R.id.m_sel).getVisibility());
        fill(form, R.id.userName, "张三丰");
        form.findViewById(R.id.right).performClick();
        waitFor(() -> form.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Editing returns result code 1, where a new address returns 2.
        assertEquals(1, shadowOf(form).getResultCode());
        shadowOf(a).receiveResult(toForm, 1, null);
        // After the result arrives the list reloads, so the new name shows in the first row and in
        // the backend.
        waitFor(() -> text(row(a, 0), R.id.name).equals("张三丰"));
        assertTrue(addressesOf1001().contains("张三丰"));
        // the list and the save carry the tokens over TLS
        assertTrue(BackendServer.requests().toString().contains("POST https://h.mallapi.example/Api/mobile_user_receiving"));
        assertFalse(BackendServer.requests().toString().contains("http://h.mall"));
    }

    @Test
    public void deleteInEditModeRemovesTheAddress() throws Exception {
        signIn();
        final ShopAddressActivity a = openList(new Intent());
        // Edit mode hides the add button and each row's edit button, leaving delete.
        a.findViewById(R.id.top_edit).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.newAddress).getVisibility());
        View r = row(a, 0);
        assertEquals(View.GONE, r.findViewById(R.id.addressEdit).getVisibility());
        r.findViewById(R.id.addressDel).performClick();
        waitFor(() -> list(a).getAdapter().getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", addressesOf1001());
        // Exactly two requests reach the address endpoint, the list load and the delete, so the
        // row leaves the screen without the list being reloaded.
        assertEquals(2, BackendServer.requests().stream().filter(q -> q.startsWith("POST https://h.mall.example/Api/mobile_user_receiving")).count());
        assertEquals(View.VISIBLE, a.findViewById(R.id.notData).getVisibility());
        // Completing edit mode restores the add and edit buttons and swaps the header buttons
        // back.
        a.findViewById(R.id.top_complete).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.newAddress).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_edit).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.top_complete).getVisibility());
    }

    @Test
    public void pickedAddressReturnsToThePage() throws Exception {
        signIn();
        // The page uses the QQ instance that the home tab normally creates, so it is set before
        // the page opens.
        HomeActivity.mTencent = Tencent.createInstance(HomeActivity.tencentAppid, RuntimeEnvironment.getApplication());
        Intent page = new Intent().putExtra(SecondLevelPageActivity.Link_Tag, "http://h.mall.example/order.html");
        SecondLevelPageActivity web = Robolectric.buildActivity(SecondLevelPageActivity.class, page).setup().get();
        // Waits for the page's activeShare request so its start-up calls are done before the
        // bridge is used.
        waitFor(() -> BackendServer.requests().toString().contains("activeShare"));
        Object js = shadowOf((WebView) web.findViewById(R.id.wv)).getJavascriptInterface("_WebView_JS_Common");
        Method call = js.getClass().getMethod("VersionName", String.class);
        // An address command with a linkurl opens the list in picker mode, passing that linkurl as
        // BACK_URL.
        call.invoke(js, "{\"type\":\"address\",\"linkurl\":\"Order-confirm\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent toList = shadowOf(web).getNextStartedActivity();
        assertEquals("Order-confirm", toList.getStringExtra(ShopAddressActivity.BACK_URL));
        // The link the page gets back when no address is picked: the linkurl and the user token on
        // the appToView path.
        String back = "http://h.mall.example/Api/appToView/linkurl/Order-confirm/utoken/" + Constant.mUToken + ".html";
        BackendServer.state().getAsJsonArray("addresses").add(com.google.gson.JsonParser.parseString(
                "{receivingid:'7',userid:'1001',name:'李四',phone:'13900000000',address:'广东省深圳市南山区',"
                        + "maddress:'科技园1号',zipcode:'518000',defaults:'0'}"));

        // Each pass opens a fresh list on the same intent and taps row i; the returned link gains
        // /receivingid/ with that row's id, 1 for the seeded row and 7 for the added one, before
        // /utoken/, and the list finishes.
        for (int i = 0; i < 2; i++) {
            ShopAddressActivity a = openList(toList);
            list(a).performItemClick(row(a, i), i, 0);
            Intent toPage = shadowOf(a).getNextStartedActivity();
            assertEquals(SecondLevelPageActivity.class.getName(), toPage.getComponent().getClassName());
            assertEquals(back.replace("/utoken/", "/receivingid/" + (i == 0 ? "1" : "7") + "/utoken/"),
                    toPage.getStringExtra(SecondLevelPageActivity.Link_Tag));
            assertTrue(a.isFinishing());
        }

        ShopAddressActivity b = openList(toList);
        // In picker mode the back button returns to the page with the plain link, without a
        // receivingid.
        b.findViewById(R.id.shouhu_left).performClick();
        assertEquals(back, shadowOf(b).getNextStartedActivity().getStringExtra(SecondLevelPageActivity.Link_Tag));
        assertTrue(b.isFinishing());
    }

    @Test
    public void withoutBackUrlTapDoesNothingAndBackCloses() throws Exception {
        signIn();
        ShopAddressActivity a = openList(new Intent());
        // Without BACK_URL a row tap starts nothing and keeps the list open, and back simply
        // finishes.
        list(a).performItemClick(row(a, 0), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.shouhu_left).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverFailuresAreReported() throws Exception {
        signIn();
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
        fill(form, R.id.userName, "王五");
        fill(form, R.id.userPhone, "13700000000");
        pickArea(form, 0, 0, 0);
        fill(form, R.id.detailAddress, "长安街1号");
        fill(form, R.id.areaCode, "100000");
        // A token the backend does not accept makes the save fail: a failure toast shows and the
        // form stays open.
        Constant.mUToken = "expired";
        form.findViewById(R.id.right).performClick();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        // With the backend stopped, opening the list shows a toast beginning 请求失败,.
        BackendServer.stop();
        Robolectric.buildActivity(ShopAddressActivity.class).setup();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求失败,"));
    }
}

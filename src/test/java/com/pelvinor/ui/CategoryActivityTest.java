/*
 * Drives CategoryActivity, the list of nearby shops, against the backend server with the device at
 * a fixed position. open() waits until ten shops show; shops() counts list rows less two that are
 * not shops. The sort, filter, distance and trade menus take their choices from a separate
 * shop_filter answer that may come after the list, so pick() polls the popup until the wanted
 * choice appears. Row buttons are checked for the shop page, phone call and navigation intents,
 * and further tests stop the server or clear the position.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.near.BNavigatorActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

public class CategoryActivityTest extends AppTestBase {

    private CategoryActivity a;

    /** The device stands near the West Lake shops of the backend's data. */
    static void standAtTheLake() {
        // Distances and routes asserted below depend on these coordinates: the first shop lies
        // 0.001 degrees of latitude south of here.
        BDLocation here = new BDLocation();
        here.setLatitude(30.2600);
        here.setLongitude(120.1650);
        LocationClient.setLocation(here);
    }

    @Before
    public void locate() {
        // Clears any position an earlier test left, so every test starts at the same place; the
        // no-position test resets again.
        LocationClient.reset();
        standAtTheLake();
    }

    /** The navigator was started with this route (latitude, longitude of both ends). */
    static void assertRoute(Intent nav, double... route) {
        assertEquals(BNavigatorActivity.class.getName(), nav.getComponent().getClassName());
        BNaviPoint from = (BNaviPoint) nav.getSerializableExtra(BaiduNaviManager.KEY_START_POINT);
        BNaviPoint to = (BNaviPoint) nav.getSerializableExtra(BaiduNaviManager.KEY_END_POINT);
        // The four coordinates must match in order (start latitude, start longitude, end latitude,
        // end longitude) within 1e-9, so any rounding or projection of the degrees fails.
        assertArrayEquals(route, new double[] {from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude()}, 1e-9);
        // the points are degrees, not Mercator metres
        assertNotEquals(BNaviPoint.CoordinateType.BD09_MC, from.getCoordinateType());
        assertNotEquals(BNaviPoint.CoordinateType.BD09_MC, to.getCoordinateType());
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private ListView list() {
        return ((PullToRefreshListView) a.findViewById(R.id.cateListView)).getRefreshableView();
    }

    private View row(int i) {
        ListView l = list();
        // ListView only has children for rows on screen, so the index skips the header views and
        // subtracts the first visible position; a row scrolled out of view gives null.
        return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
    }

    private String name(int i) {
        return text(row(i).findViewById(R.id.snameo));
    }

    private int shops() {
        // getCount includes two rows that are not shops, so 12 rows mean 10 shops.
        return list().getCount() - 2;
    }

    private void open() throws Exception {
        a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Ten is the size of the first page the server returns for this position.
        waitFor(() -> shops() == 10);
    }

    /** Drags the list by dy pixels the way a finger would. */
    private void drag(float dy) {
        View ptr = a.findViewById(R.id.cateListView);
        long t = SystemClock.uptimeMillis();
        // A drag down starts at y = 100, a drag up at 300. Ten MOVE events 10 ms apart each add dy
        // / 10, then UP comes at t + 120; for drag(600) y runs 160, 220 and so on to 700.
        float y = dy > 0 ? 100 : 300;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** Picks a choice from a header's menu; the choices are shop_filter's answer, which may come after the list's. */
    private void pick(int headId, String choice) throws Exception {
        // Each poll opens the menu, takes the newest popup, dismisses it and searches it for the
        // choice; dismissing keeps popups from piling up, and the loop ends once shop_filter's
        // choices are in.
        waitFor(() -> {
            a.findViewById(headId).performClick();
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            shown.dismiss();
            return find(shown.getContentView(), choice) != null;
        });
        // Opened once more for the real pick, and picking a choice must close the popup.
        a.findViewById(headId).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        find(pop.getContentView(), choice).performClick();
        assertFalse(pop.isShowing());
    }

    private static int color(View v) {
        // Reads the background as a ColorDrawable; the highlight check compares these colours.
        return ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null
     * when none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(text(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void firstPageOfNearbyShopsOnceLocated() throws Exception {
        open();
        // Waits until the shop_filter request has reached the server as well as the list's.
        waitFor(() -> BackendServer.requests().contains("GET http://shop.example/Api/shop_filter"));
        View r = row(0);
        assertEquals("邻里生活馆(湖滨店)", name(0));
        // The first shop is 0.001 degrees of latitude from the device, about 111.2 m, shown as
        // whole metres with an m suffix.
        assertEquals("111m", text(r.findViewById(R.id.distance)));
        assertEquals("杭州市上城区湖滨路18号", text(r.findViewById(R.id.title)));
        assertEquals("杭帮家常菜，返利10%", text(r.findViewById(R.id.brief)));
        final ImageView avatar = (ImageView) r.findViewById(R.id.avatar);
        // The avatar counts as loaded once the image loader has set the RoundedDrawable that
        // RoundedBitmapDisplayer produces.
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void pullUpAppendsNextPageAndPullDownReloadsFirst() throws Exception {
        open();
        // Selecting near the end brings the last rows on screen and the 100 ms idle lets the list
        // lay out, so the upward drag pulls from the bottom and loads page two, three more shops
        // for 13.
        list().setSelection(list().getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        drag(-600);
        waitFor(() -> shops() == 13);
        // The refresh state must end once the next page has arrived.
        assertFalse(((PullToRefreshListView) a.findViewById(R.id.cateListView)).isRefreshing());
        list().setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // From the top, a downward drag reloads page one, dropping the count back to 10.
        drag(600);
        waitFor(() -> shops() == 10);
    }

    @Test
    public void eachChoiceShowsInTheHeaderAndReloadsTheList() throws Exception {
        open();
        pick(R.id.head_sort, "人气最高");
        waitFor(() -> "邻里火锅(武林店)".equals(name(0)));
        assertEquals("人气最高", text(a.findViewById(R.id.head_sort_text)));
        pick(R.id.head_filter, "有代金券");
        waitFor(() -> shops() == 6);
        assertEquals("有代金券", text(a.findViewById(R.id.head_filter_text)));
        pick(R.id.head_near, "1千米");
        waitFor(() -> shops() == 3);
        assertEquals("1千米", text(a.findViewById(R.id.head_near_text)));
        // The trade menu has two levels: clicking the parent of the 美食 label picks that category
        // row, then a child is picked from the same popup.
        a.findViewById(R.id.head_ms).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) find(pop.getContentView(), "美食").getParent()).performClick();
        find(pop.getContentView(), "甜点饮品").performClick();
        waitFor(() -> shops() == 1 && "邻里甜品站".equals(name(0)));
        assertEquals("甜点饮品", text(a.findViewById(R.id.head_ms_text)));
        // opened again, the chosen trade is the highlighted one
        a.findViewById(R.id.head_ms).performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(a.getResources().getColor(R.color.white), color(find(pop.getContentView(), "美食")));
        assertEquals(a.getResources().getColor(R.color.bg_gray), color(find(pop.getContentView(), "全部分类")));
        // and its children, shown at once, can be picked straight away
        find(pop.getContentView(), "全部美食").performClick();
        waitFor(() -> shops() == 2);
        assertEquals("全部美食", text(a.findViewById(R.id.head_ms_text)));
    }

    @Test
    public void rowOpensTheShopPageWithTheUserToken() throws Exception {
        // The token set here must appear in the shop URL as a utoken path segment.
        Constant.mUToken = "tok1";
        open();
        row(0).findViewById(R.id.url).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(NewMyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/Shop/index/sid/1/utoken/tok1", page.getStringExtra("LINK"));
        NewMyWebViewActivity web = Robolectric.buildActivity(NewMyWebViewActivity.class, page).setup().get();
        // The web screen loads the link with the token added again as a utoken query parameter.
        assertEquals("http://shop.example/Shop/index/sid/1/utoken/tok1?utoken=tok1",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void phoneIconCallsOnlyAfterConfirmation() throws Exception {
        open();
        // Cancel closes the confirmation dialog and starts nothing.
        row(0).findViewById(R.id.phoen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        row(0).findViewById(R.id.phoen).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The dialog shows the shop's number; OK starts ACTION_CALL with a tel: URI of that
        // number.
        assertEquals("0571-86000001", text(d.findViewById(R.id.phone_call)));
        d.findViewById(R.id.ok).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-86000001", call.getDataString());
    }

    @Test
    public void locateIconNavigatesFromHereToTheShop() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        open();
        row(0).findViewById(R.id.dingwei).performClick();
        // The route runs from the device's position to the first shop at 30.2590, 120.1650.
        assertRoute(shadowOf(a).getNextStartedActivity(), 30.2600, 120.1650, 30.2590, 120.1650);
    }

    @Test
    public void serverDownClosesTheLoadingAndEndsThePull() throws Exception {
        // With the server stopped, the loading dialog shown at start must close after the failed
        // request, a pull must start and then end refreshing, and the dialog seen at the end is a
        // new one, so each reload shows its own loading dialog.
        BackendServer.stop();
        a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.cateListView);
        drag(600);
        assertTrue(ptr.isRefreshing());
        waitFor(() -> !ptr.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noListBeforeThePositionIsKnown() throws Exception {
        // Without a position the activity still asks shop_filter for the menu choices but sends no
        // shop_circle request even after three seconds; once a position arrives the first page
        // loads.
        LocationClient.reset();
        a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        waitFor(() -> BackendServer.requests().contains("GET http://shop.example/Api/shop_filter"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(0, shops());
        assertFalse(BackendServer.requests().toString().contains("shop_circle"));
        standAtTheLake();
        waitFor(() -> shops() == 10);
    }
}

/*
 * Robolectric tests that open SingleWebViewActivity on a shop-detail link and pass its WebView
 * JSON messages through the statically imported js helper, then check what the screen does with
 * each message type: opening the map and navigation, finishing, loading the payment-fail page, or
 * sharing. The location, map, navigation, payment and share libraries are the stubs in this
 * program, and several keep static state that every test in the process shares. For that reason
 * openPage clears the location stub before each test builds the activity.
 */
package com.pelvinor.ui.my;

import static com.pelvinor.ui.NewMyWebViewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.pelvinor.MapActivity;
import com.android.pelvinor36.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.pelvinor.AppTestBase;
import com.pelvinor.ui.near.BNavigatorActivity;
import com.tencent.connect.share.QQShare;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SingleWebViewActivityTest extends AppTestBase {

    /**
     * Rebuilt by openPage before every test, so no activity carries over between tests.
     */
    SingleWebViewActivity page;
    WebView wv;

    @Before
    public void openPage() {
        // The stub LocationClient keeps the position and the started clients in statics; without
        // this reset, a fix set by an earlier test would reach the new screen's client as soon as
        // it starts.
        LocationClient.reset();
        page = Robolectric.buildActivity(SingleWebViewActivity.class,
                new Intent().putExtra("LINK", "http://h.mallapi.example/Shop/detail/sid/2.html")).setup().get();
        // The WebView that every js call in these tests targets.
        wv = (WebView) page.findViewById(R.id.webview);
    }

    /**
     * setLocation only posts each started client's answer to the main looper, so idle() runs those
     * posts and the listeners receive the fix before the next assertion; locate(30.25, 120.15)
     * gives a fix with those coordinates.
     */
    static void locate(double lat, double lng) {
        BDLocation l = new BDLocation();
        l.setLatitude(lat);
        l.setLongitude(lng);
        LocationClient.setLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapgpsShowsTheShopAndNavigatesToIt() throws Exception {
        js(wv, "{\"type\":\"mapgps\",\"latitude\":\"30.2700\",\"longitude\":\"120.1600\",\"vid\":\"21\","
                + "\"sname\":\"邻里火锅(武林店)\",\"address\":\"武林路100号\"}");
        // Lets the screen's handling of the message run, so the map Intent is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toMap = shadowOf(page).getNextStartedActivity();
        // a map screen left before the first fix stops locating
        ActivityController<MapActivity> left = Robolectric.buildActivity(MapActivity.class, toMap).setup();
        BaiduMap leftMap = ((MapView) left.get().findViewById(R.id.map_view)).getMap();
        left.pause().stop().destroy();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        // the main tabs start the navigation engine when the app opens
        BaiduNaviManager.getInstance().initEngine(map, null, null, null);
        BaiduMap baidu = ((MapView) map.findViewById(R.id.map_view)).getMap();
        // The marker icon follows vid: "21" selects R.drawable.ic_21.
        assertEquals(R.drawable.ic_21, baidu.getMarkers().get(0).getIcon().getResourceId());
        // The string "30.2700" from the message becomes the map centre 30.27.
        assertEquals(30.27, baidu.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.16, baidu.getMapStatus().target.longitude, 1e-9);
        locate(30.25, 120.15);
        // After the fix, the own-position marker joins the shop marker, for 2 in all.
        assertEquals(2, baidu.getMarkers().size());
        assertEquals(1, leftMap.getMarkers().size());

        // clickMarker calls the listener the app registered; marker 0 is the shop, and its
        // InfoWindow shows sname and address.
        baidu.clickMarker(baidu.getMarkers().get(0));
        View info = baidu.getInfoWindow().getView();
        assertEquals("邻里火锅(武林店)", ((TextView) info.findViewById(R.id.new_gs)).getText().toString());
        assertEquals("武林路100号", ((TextView) info.findViewById(R.id.new_gs1)).getText().toString());
        info.findViewById(R.id.new__verti).performClick();
        Intent toNavi = shadowOf(map).getNextStartedActivity();
        assertEquals(BNavigatorActivity.class.getName(), toNavi.getComponent().getClassName());
        // The start point is the fix (30.25) and the end point is the shop (longitude 120.16).
        assertEquals(30.25, ((BNaviPoint) toNavi.getSerializableExtra(BaiduNaviManager.KEY_START_POINT)).getLatitude(), 1e-9);
        assertEquals(120.16, ((BNaviPoint) toNavi.getSerializableExtra(BaiduNaviManager.KEY_END_POINT)).getLongitude(), 1e-9);
        assertEquals(BNaviPoint.CoordinateType.BD09LL, ((BNaviPoint) toNavi.getSerializableExtra(BaiduNaviManager.KEY_END_POINT)).getCoordinateType());

        locate(30.26, 120.17);
        // A later fix does not move the location data, which stays at the first fix until
        // btn_request asks again.
        assertEquals(30.25, baidu.getLocationData().latitude, 1e-9);
        map.findViewById(R.id.btn_request).performClick();
        assertEquals("正在定位......", ShadowToast.getTextOfLatestToast());
        // Runs the answer that requestLocation posted, which brings in 30.26.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.26, baidu.getLocationData().latitude, 1e-9);
    }

    @Test
    public void redirectClosesOnlyOnThisScreensValue() throws Exception {
        js(wv, "{\"type\":\"redirect\",\"data\":\"userindex\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // "userindex" is not this screen's redirect value, so the page stays open.
        assertFalse(page.isFinishing());
        js(wv, "{\"type\":\"redirect\",\"data\":\"home\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void unpaidOrderLoadsTheFailPageOnce() throws Exception {
        signIn();
        // With willPay false the PayTask stub answers resultStatus 6001, which is unpaid.
        PayTask.setWillPay(false);
        List<String> starts = pageStarts(wv);
        js(wv, "{\"type\":\"pay\",\"order_id\":\"2015112000001\"}");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element list: the fail URL is built from order_id, and a second page load would
        // fail this check.
        assertEquals(Arrays.asList("http://h.mallapi.example/Order/payFail/oid/2015112000001.html"), starts);
    }

    @Test
    public void sharegoodSharesTheShopThePageNames() throws Exception {
        js(wv, "{\"type\":\"sharegood\",\"gid\":\"2\"}");
        popup().getContentView().findViewById(R.id.qq).performClick();
        // Only the latest recorded share is read, so shares from earlier tests in the list do not
        // matter.
        assertEquals("邻里火锅(武林店)", QQShare.shared().get(QQShare.shared().size() - 1).getString(QQShare.SHARE_TO_QQ_TITLE));
    }
}

/*
 * Robolectric tests for the nearby-shops map screen, which each test reaches either through the
 * category list's nearby tab or directly. The tests then read the BaiduMap's markers, info window
 * and map status. The @Before step resets the location client and sets a fixed user position.
 * openFromTheNearbyTab then sees that position and waits until markers beyond the user's own
 * appear. shop() and info() look up markers by shop name and views inside the open info window.
 * The last test resets the location again to show the screen waiting with no position, and then
 * supplies one.
 */
package com.pelvinor.ui;

import static com.pelvinor.ui.CategoryActivityTest.assertRoute;
import static com.pelvinor.ui.CategoryActivityTest.standAtTheLake;
import static com.pelvinor.ui.CategoryActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.pelvinor.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NearActivityTest extends AppTestBase {

    private NearActivity near;
    private BaiduMap map;

    /**
     * Runs before each test: clears any position left by an earlier test, then sets the fixed
     * position whose latitude 30.2600 the marker and route checks below expect.
     */
    @Before
    public void locate() {
        LocationClient.reset();
        standAtTheLake();
    }

    /**
     * Opens the screen the way the user does: tapping the category list's include_rl_right item
     * must start NearActivity, and that same intent builds the screen, so any extras the list
     * passes take effect.
     */
    private void openFromTheNearbyTab() throws Exception {
        CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        list.findViewById(R.id.include_rl_right).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NearActivity.class.getName(), intent.getComponent().getClassName());
        near = Robolectric.buildActivity(NearActivity.class, intent).setup().get();
        map = ((MapView) near.findViewById(R.id.map_view)).getMap();
        // Shop markers are placed after the user's own marker, asynchronously; more than one
        // marker means at least one shop is on the map, not that every shop is.
        waitFor(() -> map.getMarkers().size() > 1);
    }

    /**
     * Matches a shop by the name in the PositionBean stored under "bean" in each marker's extra
     * info; markers with no extra info, such as the user's own, are skipped, and no match fails
     * the test with the name as message.
     */
    private Marker shop(String name) {
        for (Marker m : map.getMarkers()) {
            if (m.getExtraInfo() != null && name.equals(((com.pelvinor.bean.PositionBean) m.getExtraInfo().get("bean")).getSname())) {
                return m;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Reads inside the info window currently shown; with no window open this throws a
     * NullPointerException, so call it only after a marker click.
     */
    private View info(int id) {
        return map.getInfoWindow().getView().findViewById(id);
    }

    @Test
    public void nearbyShopsAreMarkedWithTheirLogosAroundHere() throws Exception {
        openFromTheNearbyTab();
        // The user's own marker is expected at index 0, ahead of every shop.
        Marker me = map.getMarkers().get(0);
        assertEquals("我的位置", me.getTitle());
        assertEquals(30.2600, me.getPosition().latitude, 1e-9);
        assertEquals(R.drawable.tab_neighbor_weizhi, me.getIcon().getResourceId());
        // shops within the 5 km of the stand-in's map radius: 10 of its 13
        assertEquals(11, map.getMarkers().size());
        Marker hotpot = shop("邻里火锅(武林店)");
        assertEquals("商户的位置", hotpot.getTitle());
        assertEquals(R.drawable.ic_21, hotpot.getIcon().getResourceId());
        assertEquals(30.2745, hotpot.getPosition().latitude, 1e-9);
        assertEquals(120.1640, hotpot.getPosition().longitude, 1e-9);
    }

    @Test
    public void tappingAShopShowsItsNameAddressPhoneAndMarks() throws Exception {
        openFromTheNearbyTab();
        assertTrue(map.clickMarker(shop("邻里火锅(武林店)")));
        assertEquals("邻里生活馆", text(info(R.id.gs)));
        assertEquals("杭州市下城区武林路120号", text(info(R.id.go)));
        assertEquals("0571-86000002", text(info(R.id.call)));
        // Compares the drawable resource each mark's background was created from, which shows
        // which of the two icons this shop received.
        assertEquals(R.drawable.hui, shadowOf(info(R.id.activity_hui).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.juan_gray, shadowOf(info(R.id.activity_jiuan).getBackground()).getCreatedFromResId());
        // Tapping the marker also moves the map centre onto the shop's latitude.
        assertEquals(30.2745, map.getMapStatus().target.latitude, 1e-9);
        // A tap on the map away from any marker, here at the current centre, closes the window.
        map.clickMap(map.getMapStatus().target);
        assertNull(map.getInfoWindow());
        // my own marker has no shop behind it: no window
        map.clickMarker(map.getMarkers().get(0));
        assertNull(map.getInfoWindow());
    }

    @Test
    public void fromTheWindowShopPageCallOrNavigation() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        openFromTheNearbyTab();
        map.clickMarker(shop("邻里甜品站"));
        // Tapping the window body opens the shop page in NewMyWebViewActivity, with the shop's
        // link in the LINK extra.
        info(R.id.conten).performClick();
        Intent page = shadowOf(near).getNextStartedActivity();
        assertEquals(NewMyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/Shop/index/sid/3", page.getStringExtra("LINK"));

        // The call button first shows a confirmation dialog; only its ok button starts
        // ACTION_CALL, with a tel: URI built from the number the dialog shows.
        info(R.id.call).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("0571-86000003", text(d.findViewById(R.id.phone_call)));
        d.findViewById(R.id.ok).performClick();
        Intent call = shadowOf(near).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-86000003", call.getDataString());

        info(R.id.go).performClick();
        // Navigation runs from the user's position (30.2600, 120.1650) to this shop (30.2655,
        // 120.1702).
        assertRoute(shadowOf(near).getNextStartedActivity(), 30.2600, 120.1650, 30.2655, 120.1702);
    }

    @Test
    public void withoutAPositionTheMapWaitsOverHangzhouWithoutShops() throws Exception {
        // Clears the position set by the @Before step, so the screen opens with no location at
        // all.
        LocationClient.reset();
        near = Robolectric.buildActivity(NearActivity.class).setup().get();
        map = ((MapView) near.findViewById(R.id.map_view)).getMap();
        // Advances the main looper three seconds so any pending location or map work has run
        // before checking that nothing was placed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // With no position, the map centres on 30.3, 120.2 and holds no markers, not even the
        // user's own.
        assertEquals(30.3, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.2, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(0, map.getMarkers().size());
        // Supplying a position afterwards is enough: the screen then places all 11 markers and
        // recentres on the user's latitude.
        standAtTheLake();
        waitFor(() -> map.getMarkers().size() == 11);
        assertEquals(30.26, map.getMapStatus().target.latitude, 1e-9);
    }
}

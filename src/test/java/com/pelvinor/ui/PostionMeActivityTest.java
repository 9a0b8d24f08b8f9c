/*
 * Robolectric test for the screen that marks one address on a BaiduMap. The screen is opened with
 * the address text and its coordinates as string extras and puts one marker with an info window
 * there. Tapping the window's right-hand view starts a route from the user's position. The test
 * first sets that position and waits until ImqActivity's static meLat holds it, and it ends by
 * destroying the screen and checking the map view is emptied.
 */
package com.pelvinor.ui;

import static com.pelvinor.ui.CategoryActivityTest.assertRoute;
import static com.pelvinor.ui.CategoryActivityTest.standAtTheLake;
import static com.pelvinor.ui.CategoryActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.pelvinor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PostionMeActivityTest extends AppTestBase {

    @Test
    public void marksThePlaceAndNavigatesThere() throws Exception {
        LocationClient.reset();
        standAtTheLake();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(ImqActivity.class).setup();
        // Waits until ImqActivity's static meLat holds the user's latitude, so the position is
        // recorded before the place screen opens and the route can start at 30.2600, 120.1650.
        waitFor(() -> ImqActivity.meLat == 30.2600);

        // lat and lng are passed as strings, not doubles.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostionMeActivity.class)
                .putExtra("addrStr", "杭州市西湖区南山路66号").putExtra("lat", "30.2520").putExtra("lng", "120.1480");
        ActivityController<PostionMeActivity> c = Robolectric.buildActivity(PostionMeActivity.class, intent).setup();
        PostionMeActivity a = c.get();
        assertEquals("位置", text(a.findViewById(R.id.tv_title)));
        BaiduMap map = ((MapView) a.findViewById(R.id.map_view)).getMap();
        Marker place = map.getMarkers().get(0);
        assertEquals(30.2520, place.getPosition().latitude, 1e-9);
        assertEquals(120.1480, place.getPosition().longitude, 1e-9);
        assertEquals("杭州市西湖区南山路66号",
                text(map.getInfoWindow().getView().findViewById(R.id.left)));

        map.getInfoWindow().getView().findViewById(R.id.right).performClick();
        // The route runs from the user's position to the marked place at 30.2520, 120.1480.
        assertRoute(shadowOf(a).getNextStartedActivity(), 30.2600, 120.1650, 30.2520, 120.1480);
        // closing the screen destroys its map, which lets go of the place's window
        c.pause().stop().destroy();
        assertEquals(0, ((MapView) a.findViewById(R.id.map_view)).getChildCount());
    }
}

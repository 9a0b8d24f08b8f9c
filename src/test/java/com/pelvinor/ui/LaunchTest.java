/*
 * Robolectric tests of the launch sequence. WelcomActivity shows a splash, then after two seconds
 * starts GetWelcomActivity with an ad image address. That screen counts down 3, 2, 1 a second at a
 * time, or skips at once on its go button, then starts MainActivity, whose four tabs host Home,
 * Imq, Category and My. Time is moved by idling the main looper, so each idleFor is that much
 * elapsed time for delayed tasks. A stopped server and an ad image that cannot load must still end
 * on the tabs.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.pelvinor.AppTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

import stubs.backend.BackendServer;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashThenAdCountdownThenMainTabs() throws Exception {
        final WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        final ImageView splash = (ImageView) welcome.findViewById(R.id.iv_welcom);
        // The splash bitmap arrives asynchronously and counts as shown once a BitmapDrawable has
        // replaced the layout's drawable.
        waitFor(() -> splash.getDrawable() instanceof BitmapDrawable);
        // Runs the main-thread tasks due within two seconds, among them the start of the ad
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toAd = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GetWelcomActivity.class.getName(), toAd.getComponent().getClassName());
        assertTrue(toAd.getStringExtra("thirdImageUrl").endsWith(".png"));

        final GetWelcomActivity ad = Robolectric.buildActivity(GetWelcomActivity.class, toAd).setup().get();
        TextView time = (TextView) ad.findViewById(R.id.time);
        // The countdown is checked only once the ad image is shown and the screen has not already
        // left for the tabs.
        waitFor(() -> ((ImageView) ad.findViewById(R.id.iv_welcom)).getDrawable() instanceof BitmapDrawable && !ad.isFinishing());
        // Each pass checks the label and that nothing has started yet, then moves time by a
        // second: "3" at 0 s, "2" at 1 s, "1" at 2 s, and MainActivity starts at 3 s.
        for (String left : new String[] {"3", "2", "1"}) {
            assertEquals(left, time.getText().toString());
            assertNull(shadowOf(ad).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Intent toMain = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(ad.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Robolectric's TabActivity keeps the tabs in its shadow TabHost
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        Class<?>[] screens = {HomeActivity.class, ImqActivity.class, CategoryActivity.class, MyActivity.class};
        // The tags pair with the screens by index, so "scan_tab" must host ImqActivity and
        // "near_tab" CategoryActivity.
        String[] tags = {"home_tab", "scan_tab", "near_tab", "my_tab"};
        for (int i = 0; i < 4; i++) {
            Intent content = shadowOf(tabs.getSpecByTag(tags[i])).getContentAsIntent();
            assertEquals(screens[i].getName(), content.getComponent().getClassName());
        }
    }

    /**
     * The go button starts MainActivity with no idling at all. The ad address here is never
     * loaded, so the outcome does not depend on the image.
     */
    @Test
    public void goSkipsTheCountdown() {
        Intent intent = new Intent().putExtra("thirdImageUrl", "http://h.sample-cloud.example/none.png");
        GetWelcomActivity ad = Robolectric.buildActivity(GetWelcomActivity.class, intent).setup().get();
        ad.findViewById(R.id.go).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With the server stopped, the welcome screen finishes and starts the ad screen with no image
     * address. Given none, the ad screen starts the tabs and finishes during setup.
     */
    @Test
    public void unreachableServerGoesStraightToTheTabs() throws Exception {
        BackendServer.stop();
        final WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        waitFor(() -> welcome.isFinishing());
        Intent toAd = shadowOf(welcome).getNextStartedActivity();
        assertNull(toAd.getStringExtra("thirdImageUrl"));
        GetWelcomActivity ad = Robolectric.buildActivity(GetWelcomActivity.class, toAd).setup().get();
        assertNotNull(shadowOf(ad).getNextStartedActivity());
        assertTrue(ad.isFinishing());

        // an ad address whose image cannot be loaded: the countdown still runs out to the tabs
        Intent toFailingAd = new Intent().putExtra("thirdImageUrl", "http://h.sample-cloud.example/Public/Upload/welcome/36_ad_new.png");
        GetWelcomActivity failingAd = Robolectric.buildActivity(GetWelcomActivity.class, toFailingAd).setup().get();
        // Each poll moves time by a second, so the countdown advances while the test waits for the
        // screen to finish.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return failingAd.isFinishing();
        });
        assertEquals(MainActivity.class.getName(), shadowOf(failingAd).getNextStartedActivity().getComponent().getClassName());
    }
}

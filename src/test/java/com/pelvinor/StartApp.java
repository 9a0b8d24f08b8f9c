package com.pelvinor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.pelvinor36.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.pelvinor.ui.CategoryActivity;
import com.pelvinor.ui.GetWelcomActivity;
import com.pelvinor.ui.HomeActivity;
import com.pelvinor.ui.ImqActivity;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.WelcomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric, its host, from the launcher activity to the main tabs,
 * with the backend stand-in up, and saves a PNG of each screen it reaches under target/screens/.
 * Left out of the default test run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        waitFor(() -> ((ImageView) welcome.findViewById(R.id.iv_welcom)).getDrawable() instanceof BitmapDrawable);
        shot(welcome, "1-welcome");
        // This advances the looper clock 2 s, so work the welcome screen delayed has run before
        // its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        final GetWelcomActivity ad = Robolectric.buildActivity(GetWelcomActivity.class, next).setup().get();
        waitFor(() -> ((ImageView) ad.findViewById(R.id.iv_welcom)).getDrawable() instanceof BitmapDrawable);
        shot(ad, "2-ad");
        // Each round moves the clock on 1 s. With 400 rounds, the ad screen has up to 400
        // simulated seconds to finish.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ad.isFinishing();
        });
        next = shadowOf(ad).getNextStartedActivity();
        // The ad screen must hand on to the main tabs and not go anywhere else.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        shot(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "3-main");
        // the device's position, as the location service would give it (Hangzhou, near the data's shops)
        BDLocation here = new BDLocation();
        here.setLatitude(30.26);
        here.setLongitude(120.16);
        // The position is set before any tab is built, so a tab that asks for it gets this one.
        LocationClient.setLocation(here);
        // Robolectric's TabActivity hosts no tab content: each tab's screen is shown on its own.
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] tabs = new Class[] {HomeActivity.class, ImqActivity.class, CategoryActivity.class, MyActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            Activity tab = Robolectric.buildActivity(tabs[i]).setup().get();
            // This is a fixed wait of 10 rounds of 200 ms, about 2 s, not a condition. Content
            // that arrives later is missing from the shot.
            for (int t = 0; t < 10; t++) { // requests and images under way
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(200);
            }
            shot(tab, "4-tab" + (i + 1) + "-" + tabs[i].getSimpleName());
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The qualifiers give 360x640 dp at xhdpi's scale of 2, so the bitmap is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The relative path resolves against the working directory, and the first shot creates the
        // folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}

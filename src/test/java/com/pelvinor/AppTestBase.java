package com.pelvinor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvinor.constant.Constant;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.backend.Route;

/** Jobs run as a user would: the backend stand-in up and the app's http and https URLs routed to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startBackend() {
        // The backend is reset before it starts, so each test begins from the seeded data and not
        // from what an earlier test removed or stopped.
        BackendServer.reset();
        BackendServer.start();
        Route.install();
    }

    /** Signs the seeded user (uid 1001) in with a token the backend issued, as a sign-in elsewhere leaves it. */
    public static void signIn() {
        // nanoTime gives each sign-in a fresh token, so a token registered by an earlier test
        // never matches.
        Constant.mUToken = "t" + System.nanoTime();
        BackendServer.state().getAsJsonObject("tokens").addProperty(Constant.mUToken, "1001");
    }

    /** Runs the main looper while requests and images are under way, until the condition holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 400 rounds of 10 ms each, about 4 s of real time. The sleep gives background
        // threads time to post their results to the main looper.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("gave up waiting", done.call());
    }
}

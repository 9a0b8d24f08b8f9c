/*
 * Drives the message centre through Robolectric. Messages go straight into the MsgStore singleton
 * as raw strings. The Home screen's message icon is then clicked, and the list, its rows, the
 * detail page and the unread badge are checked. Each test first drops the singleton so it sees
 * only what it stores. openFrom follows the real navigation by building MessageActivity from the
 * intent the click started.
 */
package com.pelvinor.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.pelvinor.AppTestBase;
import com.pelvinor.msg.db.MsgStore;
import com.pelvinor.ui.HomeActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessageActivityTest extends AppTestBase {

    @Before
    public void freshMsgStore() throws Exception {
        // Nulls the static mInstance field through reflection. The next getInstance call then
        // cannot return the instance an earlier test filled, so the counts asserted below are only
        // this test's messages.
        Field f = MsgStore.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Inserts each string as given, in argument order. Later arguments are therefore the newer
     * messages, and strings that are not JSON are stored as well.
     */
    private static void store(String... msgs) {
        for (String m : msgs) {
            MsgStore.getInstance().insertMessage(m);
        }
    }

    /** Taps the Home tab's message icon and opens the screen it starts. */
    private static MessageActivity openFrom(HomeActivity home) {
        home.findViewById(R.id.btn_right_top).performClick();
        // Reads the intent Robolectric recorded for the click instead of starting anything. The
        // next line asserts its target before the screen is built from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the screen from the recorded intent, so it gets whatever extras the Home screen
        // put in.
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    private static String row(ListView lv, int i, int id) {
        // Asks the adapter for a fresh row with no view to recycle, so the text read comes from
        // binding item i alone.
        View v = lv.getAdapter().getView(i, null, lv);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void iconOpensTheStoredMessagesNewestFirst() {
        // pid 1 is stored before pid 2. Row 0 must therefore be the later message, with time
        // 10:00, and row 1 the earlier one.
        store("{\"pid\":\"1\",\"content\":\"旧消息\",\"time\":\"09:00\"}", "{\"pid\":\"2\",\"content\":\"新消息\",\"time\":\"10:00\"}");
        MessageActivity msgs = openFrom(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ListView lv = (ListView) msgs.findViewById(R.id.lv_msg);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("新消息", row(lv, 0, R.id.tv_content));
        assertEquals("10:00", row(lv, 0, R.id.tv_time));
        assertEquals("旧消息", row(lv, 1, R.id.tv_content));
    }

    @Test
    public void tappingAMessageWithPidOpensItsPage() {
        // Newest first puts the message without a pid in row 0 and the one with pid "a b" in row
        // 1.
        store("{\"pid\":\"a b\",\"content\":\"有详情\"}", "{\"content\":\"无详情\"}");
        MessageActivity msgs = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView lv = (ListView) msgs.findViewById(R.id.lv_msg);
        // Clicking the pid-less row must start nothing, which the null check on the next line
        // proves.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertNull(shadowOf(msgs).getNextStartedActivity());
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent intent = shadowOf(msgs).getNextStartedActivity();
        assertEquals(MsgInfoActivity.class.getName(), intent.getComponent().getClassName());
        MsgInfoActivity info = Robolectric.buildActivity(MsgInfoActivity.class, intent).setup().get();
        // The pid "a b" has its space escaped in the loaded page, giving a%20b.html.
        assertEquals("http://h.messages.example/Message/index/pid/a%20b.html",
                shadowOf((android.webkit.WebView) info.findViewById(R.id.wv_info)).getLastLoadedUrl());
    }

    @Test
    public void comingBackMarksThemReadAndTheIconStillOpensTheCentre() {
        store("{\"pid\":\"1\",\"content\":\"a\"}", "{\"pid\":\"2\",\"content\":\"b\"}");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView badge = (TextView) home.get().findViewById(R.id.tv_msg_num);
        // Both stored messages count as unread before the centre is opened.
        assertEquals("2", badge.getText().toString());
        // Home is paused first, as it would be when another screen covers it.
        MessageActivity msgs = openFrom(home.pause().get());
        msgs.findViewById(R.id.btn_back).performClick();
        assertEquals(true, msgs.isFinishing());
        // Resuming Home after the back button is what has to refresh the badge. By then the visit
        // has marked every message read.
        home.resume();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, MsgStore.getInstance().getUnreadMsgCnt());
        // openFrom asserts the started target again, so the icon must still open MessageActivity
        // when nothing is unread.
        openFrom(home.pause().get());
    }

    @Test
    public void aStoredMessageThatIsNotJsonIsLeftOut() {
        // Three strings are stored, and the middle one is not JSON.
        store("{\"pid\":\"1\",\"content\":\"第一条\"}", "这不是JSON", "{\"pid\":\"3\",\"content\":\"第三条\"}");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView badge = (TextView) home.get().findViewById(R.id.tv_msg_num);
        // The badge counts 2, not 3, so the non-JSON entry is not counted as unread.
        assertEquals("2", badge.getText().toString());
        MessageActivity msgs = openFrom(home.pause().get());
        ListView lv = (ListView) msgs.findViewById(R.id.lv_msg);
        // Only the two JSON messages become rows, still newest first: the third, then the first.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("第三条", row(lv, 0, R.id.tv_content));
        assertEquals("第一条", row(lv, 1, R.id.tv_content));
        home.resume();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }
}

/*
 * Exercises the add panel (TianjiaActivity), the QR scanner it starts and the SharedActivity share
 * sheet with the backend server running. The panel's share link, title and image live in static
 * fields on TianjiaActivity that the server's ShareData answer fills. The failure test seeds those
 * fields and checks that they survive. Share tests note the size of each SDK's list of sent
 * requests before clicking and read the new entries from that index, so entries left by earlier
 * tests are skipped. Scanner tests build YUV frames with a QR code drawn in and feed them through
 * the shadow camera's preview callback.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.pelvinor36.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvinor.AppTestBase;
import com.pelvinor.application.MyApplication;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

public class AddPanelTest extends AppTestBase {

    /**
     * Values the failure test writes into the static share fields before opening the panel; they
     * must come out unchanged when the ShareData request yields nothing usable.
     */
    private static final String DEFAULT_URL = "http://h.sample-cloud.example/Index/appdown/jid/36/v/1453172909.html";
    private static final String DEFAULT_IMG = "http://www.sample-cloud.example//Public/Upload/2015-11-16/56498c881b11f.png";

    /** Opens the panel and runs the looper until its ShareData request has been answered. */
    private static TianjiaActivity openPanel() throws Exception {
        // The flag is set by the request queue's finished listener, which Volley calls for failed
        // requests as well as successful ones, so the wait ends even when the server is down.
        final AtomicBoolean done = new AtomicBoolean();
        MyApplication.getRequestQueue().addRequestFinishedListener(r -> done.set(true));
        TianjiaActivity panel = Robolectric.buildActivity(TianjiaActivity.class).setup().get();
        waitFor(done::get);
        return panel;
    }

    /**
     * The close button and the back key must both start MainActivity anew and finish the panel;
     * the intent read here is the latest one the panel started.
     */
    private static void assertBackToMain(Activity panel) {
        assertEquals(MainActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void centreButtonOpensThePanelAndCloseOrBackReturnsToMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The centre tab button starts the panel and finishes the main screen, so leaving the
        // panel means starting MainActivity again rather than returning to it.
        main.findViewById(R.id.tianjia).performClick();
        Intent toPanel = shadowOf(main).getNextStartedActivity();
        assertEquals(TianjiaActivity.class.getName(), toPanel.getComponent().getClassName());
        assertTrue(main.isFinishing());

        TianjiaActivity panel = Robolectric.buildActivity(TianjiaActivity.class, toPanel).setup().get();
        panel.findViewById(R.id.image_qixiao).performClick();
        assertBackToMain(panel);

        // A fresh panel is built from the same intent because the first one is already finishing.
        panel = Robolectric.buildActivity(TianjiaActivity.class, toPanel).setup().get();
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertBackToMain(panel);
    }

    @Test
    public void shareTheAppHandsTheServersTextLinkAndImageToFiveTargets() throws Exception {
        // openPanel waits for the ShareData answer, so the static fields below already hold the
        // server's values.
        TianjiaActivity panel = openPanel();
        String link = "http://h.shareapp.example/Index/appdown/jid/36.html";
        String title = "邻里 - 逛身边好店，购物返利拿不停";
        assertEquals(link, TianjiaActivity.customUrl);
        assertEquals(title, TianjiaActivity.customUrlInfo);
        // Only the path of the image URL is fixed; its host part is not checked.
        assertTrue(TianjiaActivity.customImg.endsWith("/Public/Upload/app/36_logo.png"));

        panel.findViewById(R.id.tianjia_fenxiang).performClick();
        View sheet = panel.sharePopupWindow.getContentView();
        assertTrue(panel.sharePopupWindow.isShowing());
        // Counts taken before the clicks; each target's request for this share sits at the index
        // equal to its count.
        int wx = WXAPIFactory.sentRequests().size(), qq = QQShare.shared().size(), qz = QzoneShare.shared().size();
        int wb = WeiboShareSDK.sentRequests().size();
        // Clicking pyq before weixin puts the timeline request at index wx and the session request
        // at wx + 1.
        for (int id : new int[] {R.id.pyq, R.id.weixin, R.id.qq, R.id.qq_space, R.id.sina}) {
            sheet.findViewById(id).performClick();
        }
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sentRequests().get(wx);
        SendMessageToWX.Req friend = (SendMessageToWX.Req) WXAPIFactory.sentRequests().get(wx + 1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals(title, friend.message.title);
        assertEquals(link, ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        Bundle toQQ = QQShare.shared().get(qq);
        assertEquals(title, toQQ.getString("title"));
        assertEquals(link, toQQ.getString("targetUrl"));
        assertEquals(TianjiaActivity.customImg, toQQ.getString("imageUrl"));
        Bundle toQzone = QzoneShare.shared().get(qz);
        assertEquals(link, toQzone.getString("targetUrl"));
        // Qzone takes a list of image URLs, and the app image must be its first entry.
        assertEquals(TianjiaActivity.customImg, toQzone.getStringArrayList("imageUrl").get(0));
        SendMessageToWeiboRequest toWeibo = (SendMessageToWeiboRequest) WeiboShareSDK.sentRequests().get(wb);
        assertEquals(link, ((TextObject) toWeibo.message.mediaObject).actionUrl);

        sheet.findViewById(R.id.shareCancel).performClick();
        assertFalse(panel.sharePopupWindow.isShowing());
    }

    @Test
    public void failedShareDataKeepsTheDefaults() throws Exception {
        // The fields are static and shared by every TianjiaActivity, so earlier tests may have
        // left the server's values in them; seeding makes the final check meaningful.
        TianjiaActivity.customUrl = DEFAULT_URL;
        TianjiaActivity.customUrlInfo = "示例应用";
        TianjiaActivity.customImg = DEFAULT_IMG;
        // the server has no share content for the app
        BackendServer.state().getAsJsonObject("share").remove("download");
        openPanel();
        // Proves the request was really sent, so the unchanged fields come from handling the empty
        // reply and not from a skipped request.
        assertTrue(BackendServer.requests().toString().contains("/Api/ShareData/type/download"));
        // the server cannot be reached
        BackendServer.stop();
        openPanel();
        assertEquals(DEFAULT_URL, TianjiaActivity.customUrl);
        assertEquals("示例应用", TianjiaActivity.customUrlInfo);
        assertEquals(DEFAULT_IMG, TianjiaActivity.customImg);
    }

    /** A 640x480 YUV preview frame (ShadowCamera's preview size), white, with the code in it when text is given. */
    private static byte[] frame(String text) throws Exception {
        // A YUV420 frame holds w*h luma bytes plus half as many chroma bytes: 640*480 = 307200,
        // plus 153600, makes 460800. Filling every byte with 200 gives a uniformly light frame
        // with nothing to decode.
        int w = 640, h = 480;
        byte[] yuv = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 200);
        if (text != null) {
            // The 300x300 code goes into the luma plane only, row-major, offset 170 right and 90
            // down so it is centred: (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90. Dark modules
            // get luma 10, light ones keep 200.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    yuv[(y + 90) * w + x + 170] = code.get(x, y) ? (byte) 10 : (byte) 200;
                }
            }
        }
        return yuv;
    }

    /** Opens the scanner as the panel started it and lets the device create its preview surface. */
    private static MipcaActivityCapture startScanner(Intent toScan) {
        // Robolectric creates no surface of its own, so the scanner's surfaceCreated callbacks are
        // called by hand; the test expects this to leave its camera previewing. The callbacks are
        // copied into a new list first so a callback that adds or removes one cannot disturb the
        // loop.
        MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class, toScan).setup().get();
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(preview.getHolder());
        }
        return scan;
    }

    @Test
    public void scanOpensALinkInThePageScreenAndShowsOtherText() throws Exception {
        TianjiaActivity panel = Robolectric.buildActivity(TianjiaActivity.class).setup().get();
        panel.findViewById(R.id.tianjia_saoma).performClick();
        Intent toScan = shadowOf(panel).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), toScan.getComponent().getClassName());

        // Registers media info for the beep resource so ShadowMediaPlayer can prepare and play it:
        // 300 is the duration in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.android.pelvinor/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Records every MediaPlayer created, so the test can check that a blank frame makes none
        // and a decoded link makes exactly one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MipcaActivityCapture scan = startScanner(toScan);
        // The scanner keeps its Camera in a private field named camera, read here by reflection.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // A blank frame decodes to nothing: the scanner stays open, keeps previewing and plays no
        // sound.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(scan.isFinishing());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(players.isEmpty());

        // A decoded http link finishes the scanner, opens SecondLevelPageActivity with the link as
        // Second_Level_Url, plays the beep once and releases the camera.
        shadowOf(camera).invokePreviewCallback(frame("http://h.app.example/Shop/merchant/jid/36"));
        assertTrue(scan.isFinishing());
        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertEquals(SecondLevelPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://h.app.example/Shop/merchant/jid/36", opened.getStringExtra("Second_Level_Url"));
        assertEquals(1, players.size());
        assertEquals(R.raw.beep, players.get(0).getSourceResId());
        assertTrue(players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(shadowOf(camera).isReleased());

        // A new scanner is needed because the first has finished and released its camera.
        scan = startScanner(toScan);
        camera = ReflectionHelpers.getField(scan, "camera");
        // Text that is not a link is shown as a toast; nothing is started, yet the scanner still
        // finishes.
        shadowOf(camera).invokePreviewCallback(frame("hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertTrue(scan.isFinishing());
    }

    private static SharedActivity openSheet(String quesId) {
        // quesId is the only input; the tests expect the shared text to be the prefix 测试 followed
        // by that id.
        return Robolectric.buildActivity(SharedActivity.class, new Intent().putExtra("quesId", quesId)).setup().get();
    }

    @Test
    public void sharedSheetSharesItsTextToFiveTargets() throws Exception {
        final SharedActivity sheet = openSheet("42");
        int wx = WXAPIFactory.sentRequests().size(), wb = WeiboShareSDK.sentRequests().size();
        // Declared final because the waitFor lambda below reads them.
        final int qq = QQShare.shared().size(), qz = QzoneShare.shared().size();
        for (int id : new int[] {R.id.pyq, R.id.weixin, R.id.sina, R.id.qq_space, R.id.qq}) {
            sheet.findViewById(id).performClick();
        }
        // The QQ and Qzone shares are not recorded at once, so the test waits for both lists to
        // grow before reading them.
        waitFor(() -> QQShare.shared().size() > qq && QzoneShare.shared().size() > qz);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sentRequests().get(wx);
        SendMessageToWX.Req friend = (SendMessageToWX.Req) WXAPIFactory.sentRequests().get(wx + 1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("测试42", ((WXTextObject) moments.message.mediaObject).text);
        assertEquals("测试42", ((WXTextObject) friend.message.mediaObject).text);
        SendMessageToWeiboRequest toWeibo = (SendMessageToWeiboRequest) WeiboShareSDK.sentRequests().get(wb);
        assertEquals("测试42", ((TextObject) toWeibo.message.mediaObject).text);
        // For Qzone the sheet puts the shared text in targetUrl.
        assertEquals("测试42", QzoneShare.shared().get(qz).getString("targetUrl"));
        assertEquals("测试42", QQShare.shared().get(qq).getString("title"));
        // The sheet finishes itself after sharing, but not before the looper has run.
        waitFor(sheet::isFinishing);
    }

    @Test
    public void eachLaunchOfTheSheetSharesItsOwnQuesId() {
        // The first sheet stays open; the second must send its own id, so the newest request must
        // carry 测试2 and not 测试1.
        openSheet("1");
        SharedActivity second = openSheet("2");
        second.findViewById(R.id.weixin).performClick();
        List<?> sent = WXAPIFactory.sentRequests();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(sent.size() - 1);
        assertEquals("测试2", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void aTapOutsideTheSheetClosesIt() {
        SharedActivity sheet = openSheet("7");
        View panel = sheet.findViewById(R.id.popupActivity);
        int[] at = new int[2];
        // Subtracting the decor view's screen position turns these screen coordinates into the
        // window coordinates dispatchTouchEvent expects.
        panel.getLocationOnScreen(at);
        int[] window = new int[2];
        sheet.getWindow().getDecorView().getLocationOnScreen(window);
        // a tap on the sheet itself leaves it open
        tap(sheet, at[0] + 5 - window[0], at[1] + panel.getHeight() / 2 - window[1]);
        assertFalse(sheet.isFinishing());
        // a tap on the screen above or below the sheet
        int screen = sheet.getResources().getDisplayMetrics().heightPixels, bottom = at[1] + panel.getHeight();
        // The outside tap needs screen space above or below the panel; this fails with a clear
        // message if the panel fills the screen.
        assertTrue("the sheet leaves room on the screen", at[1] > 0 || bottom < screen);
        // With room above, the tap goes midway between the screen top and the panel; otherwise
        // midway between the panel's bottom and the screen's bottom. Example: a panel starting at
        // 400 gives y = 200 before the window offset.
        tap(sheet, 5 - window[0], (at[1] > 0 ? at[1] / 2 : (bottom + screen) / 2) - window[1]);
        assertTrue(sheet.isFinishing());
    }

    private static void tap(Activity a, float x, float y) {
        // DOWN and UP at the same point, 50 ms apart and sharing the down time t, form a single
        // tap.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}

/*
 * Robolectric tests of MyWebViewActivity, which shows the app's web pages. Pages load over https
 * with the user's token added to the address. An invite message from the page's JavaScript opens
 * the screen's own share popup, whose buttons send one text to each share SDK and to the
 * clipboard. Each test starts signed in with the user page open, and the js and popup helpers come
 * from NewMyWebViewActivityTest.
 */
package com.pelvinor.ui;

import static com.pelvinor.ui.NewMyWebViewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.pelvinor.thirdlogin.AccessTokenKeeper;
import com.android.pelvinor36.R;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyWebViewActivityTest extends AppTestBase {

    /**
     * Set by openPage before each test. Both tests drive this WebView directly.
     */
    WebView wv;

    @Before
    public void openPage() {
        // The token that sign-in sets is what the loaded URLs must carry.
        signIn();
        wv = (WebView) Robolectric.buildActivity(MyWebViewActivity.class,
                new Intent().putExtra("LINK", "http://h.app.example/User/index")).setup().get().findViewById(R.id.webview);
    }

    @Test
    public void inviteSharesTheServersTextThroughTheScreensOwnPopup() throws Exception {
        // Sends the invite message as if from the page's JavaScript, which opens the share popup.
        js(wv, "{\"type\":\"invite\"}");
        View menu = popup().getContentView();
        // shareUrl is a static filled from the server's answer, so the shares are tapped only
        // after it ends with user 1001's path.
        waitFor(() -> MyWebViewActivity.shareUrl.endsWith("/uid/1001.html"));
        // The expected share text is the server's invite sentence followed directly by the invite
        // URL for merchant 36 and user 1001.
        String text = "小草邀请你一起用邻里，注册即送代金券" + "http://h.app.example/Index/invite/jid/36/uid/1001.html";
        Oauth2AccessToken weibo = new Oauth2AccessToken(); // the user signed in to Weibo before
        weibo.setToken("wbtoken");
        // With a stored Weibo token, the Weibo button sends a share request, which the asserts
        // then count.
        AccessTokenKeeper.writeAccessToken(wv.getContext(), weibo);
        // Each SDK's request count is recorded first, so the indexes wx, wx + 1, qq and qzone
        // point at this test's own requests.
        int wx = WXAPIFactory.sentRequests().size(), qq = QQShare.shared().size(), qzone = QzoneShare.shared().size();
        int wbBefore = WeiboShareSDK.sentRequests().size();
        for (int id : new int[] {R.id.pyq, R.id.weixin, R.id.qq, R.id.qq_space, R.id.sina, R.id.copyContent}) {
            menu.findViewById(id).performClick();
        }
        // The QQ and Qzone shares complete asynchronously, so the test waits for both before
        // reading them.
        waitFor(() -> QQShare.shared().size() > qq && QzoneShare.shared().size() > qzone);
        List<?> sent = WXAPIFactory.sentRequests();
        // The first WeChat request, from the pyq button, goes to the timeline. The second, from
        // the weixin button, carries the whole text.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(wx)).scene);
        assertEquals(text, ((WXTextObject) ((SendMessageToWX.Req) sent.get(wx + 1)).message.mediaObject).text);
        // The QQ share splits the text: its title is the leading part and its target URL the
        // trailing part.
        assertTrue(text.startsWith(QQShare.shared().get(qq).getString(QQShare.SHARE_TO_QQ_TITLE)));
        assertTrue(text.endsWith(QQShare.shared().get(qq).getString(QQShare.SHARE_TO_QQ_TARGET_URL)));
        assertTrue(QQShare.shared().get(qq).getString(QQShare.SHARE_TO_QQ_IMAGE_URL).endsWith("/Public/Upload/app/36_logo.png"));
        assertTrue(text.endsWith(QzoneShare.shared().get(qzone).getString(QzoneShare.SHARE_TO_QZONE_KEY_TARGET_URL)));
        List<?> wb = WeiboShareSDK.sentRequests();
        assertEquals(wbBefore + 1, wb.size());
        assertEquals(text, ((TextObject) ((SendMessageToWeiboRequest) wb.get(wb.size() - 1)).message.mediaObject).text);
        assertEquals(text, wv.getContext().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    /**
     * The first load adds ?utoken to the LINK extra and switches it to https. A later http link
     * that already has a query gets &utoken instead.
     */
    @Test
    public void theAppsPagesLoadWithTheUserTokenOverHttps() throws Exception {
        assertEquals("https://h.app.example/User/index?utoken=" + Constant.mUToken, shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://h.app.example/Shop/merchant/jid/36?from=app");
        assertEquals("https://h.app.example/Shop/merchant/jid/36?from=app&utoken=" + Constant.mUToken,
                shadowOf(wv).getLastLoadedUrl());
    }
}

/*
 * Sends a title, link, image URL and description to WeChat friends, WeChat timeline, QQ, Qzone or
 * Weibo, and can also copy text to the clipboard. The constructor creates and registers each SDK
 * handle once with the application context, and each share method then builds one request and
 * sends it. The two WeChat shares differ only in the scene passed to buildWeixinReq. QQ and Qzone
 * take Bundles and report the outcome through ShareListener toasts. Weibo first checks that its
 * client is installed. The Activity is kept because the QQ, Qzone and Weibo calls launch from it.
 */
package com.android.pelvinor.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享控制类：把分享正文、链接、图片和描述交给微信、朋友圈、QQ、QQ空间和微博
 */
public class ShareController {

	/**
	 * Activity that the QQ, Qzone and Weibo calls launch from, and that hosts the result toasts.
	 */
	private Activity mActivity;

	private IWXAPI weixinAPI;
	private String weixinAppId = "YOUR_WEIXIN_APP_ID"; // 微信appid

	private Tencent mTencent;
	private String tencentAppid = "YOUR_TENCENT_APP_ID"; // QQ appid
	private QQShare mQqShare;
	private QzoneShare mQzoneShare;

	private IWeiboShareAPI mWeiboShareAPI;
	private String weiboAppId = "YOUR_WEIBO_APP_ID"; // 微博appid

	public ShareController(Activity activity) {
		mActivity = activity;
		Context context = activity.getApplicationContext();

		// Built on the application context rather than the Activity; the app id is registered once
		// here for all later requests.
		weixinAPI = WXAPIFactory.createWXAPI(context, weixinAppId, false);
		weixinAPI.registerApp(weixinAppId);

		mTencent = Tencent.createInstance(tencentAppid, context);
		// QQ and Qzone shares both reuse the one QQToken held by mTencent.
		mQqShare = new QQShare(context, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(context, mTencent.getQQToken());

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, weiboAppId);
		mWeiboShareAPI.registerApp();
	}

	/**
	 * 微信朋友圈分享
	 */
	public void sharePyq(String content, String url, String img, String description) {
		weixinAPI.sendReq(buildWeixinReq(content, url, description, SendMessageToWX.Req.WXSceneTimeline));
	}

	/**
	 * 微信好友分享
	 */
	public void shareWeixin(String content, String url, String img, String description) {
		weixinAPI.sendReq(buildWeixinReq(content, url, description, SendMessageToWX.Req.WXSceneSession));
	}

	/**
	 * Wraps url in a webpage object titled content and described by description; scene selects
	 * friend chat or timeline. The transaction is "webpage" plus the current milliseconds, so
	 * calls made in different milliseconds get distinct ids.
	 */
	private SendMessageToWX.Req buildWeixinReq(String content, String url, String description, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content;
		msg.description = description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return req;
	}

	/**
	 * QQ分享
	 */
	public void shareToQQ(String content, String url, String img, String description) {
		Bundle qq = new Bundle();
		qq.putString(QQShare.SHARE_TO_QQ_TITLE, content);
		qq.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
		qq.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		qq.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img);
		mQqShare.shareToQQ(mActivity, qq, new ShareListener());
	}

	/**
	 * 分享到QQ空间
	 */
	public void shareToQzone(String content, String url, String img, String description) {
		Bundle qzone = new Bundle();
		// Image-and-text share type; Qzone takes a list of image URLs rather than a single string.
		qzone.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		qzone.putString(QzoneShare.SHARE_TO_QQ_TITLE, content);
		qzone.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, description);
		qzone.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
		ArrayList<String> imageUrls = new ArrayList<String>();
		// A null img leaves the list empty instead of adding a null entry.
		if (img != null) {
			imageUrls.add(img);
		}
		qzone.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		mQzoneShare.shareToQzone(mActivity, qzone, new ShareListener());
	}

	/**
	 * 微博分享，回应由微博交给分享页面的 IWeiboHandler.Response
	 */
	public void shareWeibo(String content, String url, String img, String description) {
		// Without the Weibo client the method toasts and returns before any request is built.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(mActivity, "请安装微博客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		TextObject textObject = new TextObject();
		textObject.text = content + url;
		textObject.title = content;
		textObject.description = description;
		textObject.actionUrl = url;

		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = textObject;

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The transaction id here is just the current milliseconds, with no prefix.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(mActivity, request);
	}

	/**
	 * 复制分享内容
	 */
	public void clipboard(Context context, String text, String img, String description) {
		// Sets a plain-text clip labelled "share" as the primary clip, replacing what was there,
		// then confirms with a toast.
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText("share", text));
		Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Inner rather than static so it can use mActivity; QQ and Qzone each get a fresh one, and
	 * each outcome maps to one toast without inspecting the response.
	 */
	class ShareListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mActivity, "分享取消", Toast.LENGTH_SHORT).show();
		}
	}
}

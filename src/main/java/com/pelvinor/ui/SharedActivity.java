/*
 * Shows a share panel that sends one text to one of five targets chosen by tap: WeChat timeline,
 * WeChat chat, QQ, QQ zone or Weibo. The text is a fixed prefix plus the question id passed in the
 * intent. onCreate builds the view, attaches onClick to every button, and creates the WeChat,
 * QQ/Qzone and Weibo API objects that onClick uses later, so no share can run before onCreate.
 * Results come back through SDK callbacks: QQ and Qzone finish the activity on completion, WeChat
 * responses appear as a toast, and Weibo responses trigger no action. onDestroy releases the QQ
 * share objects.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.pelvinor36.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class SharedActivity extends Activity implements View.OnClickListener,
		IWeiboHandler.Response, IWXAPIEventHandler {
	/**
	 * Share text; onCreate appends the quesId extra to it, and every target in onClick sends this
	 * same string.
	 */
	public String url = "测试";

	public static String myAppid = "YOUR_QQ_APP_ID";
	/**
	 * Static, so it is shared across instances; onDestroy sets it back to null.
	 */
	public static Tencent mTencent;
	// 新浪微博
	private IWeiboShareAPI mWeiboShareAPI;
	private static String weiboAppId = "YOUR_WEIBO_APP_KEY";

	private LinearLayout popupActivity;

	private LinearLayout pyq, weixin, qq, qq_space, sina;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);

		Intent open = this.getIntent();
		String quesId = open.getStringExtra("quesId");
		// String concatenation turns a missing extra into the text null, so the share text is
		// never null.
		url = url + quesId + "";

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		popupActivity = (LinearLayout) findViewById(R.id.popupActivity);

		// The width is set to the display width, so the panel spans the full screen whatever the
		// layout file declares.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth,
				ViewGroup.LayoutParams.MATCH_PARENT); // 获取当前控件的布局对象

		popupActivity.setLayoutParams(lp);

		// The panel root also uses this listener, but its id matches no case in onClick, so a tap
		// on it does nothing there.
		popupActivity.setOnClickListener(this);

		pyq = (LinearLayout) findViewById(R.id.pyq);
		weixin = (LinearLayout) findViewById(R.id.weixin);
		qq = (LinearLayout) findViewById(R.id.qq);
		qq_space = (LinearLayout) findViewById(R.id.qq_space);
		sina = (LinearLayout) findViewById(R.id.sina);

		pyq.setOnClickListener(this);
		weixin.setOnClickListener(this);
		qq.setOnClickListener(this);
		qq_space.setOnClickListener(this);
		sina.setOnClickListener(this);

		// weixinAPI and appId are fields declared further down; field initializers run before
		// onCreate, so appId is already set here.
		weixinAPI = WXAPIFactory.createWXAPI(this, appId, false);
		weixinAPI.registerApp(appId);

		mTencent = Tencent.createInstance(myAppid, this);

		// Both share helpers take their token from mTencent, so mTencent must be created before
		// them.
		mQqShare = new QQShare(this, mTencent.getQQToken());

		mQzoneShare = new QzoneShare(this, mTencent.getQQToken());

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, weiboAppId);
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Any touch the child views do not consume closes the activity; returning true marks the event
	 * as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();

		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The timeline and chat cases build the same text message and differ only in scene. This
		// one sets WXSceneTimeline, and the chat case keeps the request's default scene.
		case R.id.pyq:
			// 初始化一个WXTextObject对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = url;

			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage pyqmsg = new WXMediaMessage();
			pyqmsg.mediaObject = textObj;
			pyqmsg.description = textObj.text;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds, as text, serves as the request's transaction
			// identifier.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = pyqmsg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline; // 朋友圈

			// 调用api接口发送数据到微信
			weixinAPI.sendReq(req);
			break;
		case R.id.weixin:
			// 初始化一个WXTextObject对象
			WXTextObject textObject = new WXTextObject();
			textObject.text = url;

			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObject;
			msg.description = textObject.text;

			// 构造一个Req
			SendMessageToWX.Req reqc = new SendMessageToWX.Req();
			reqc.transaction = String.valueOf(System.currentTimeMillis());
			reqc.message = msg;

			// 调用api接口发送数据到微信
			weixinAPI.sendReq(reqc);
			break;
		case R.id.qq:
			// 分享到QQ
			Bundle qqParams = new Bundle();
			qqParams.putString("title", url);
			qqParams.putString("targetUrl", url);
			shareToQQ(qqParams);
			break;
		case R.id.qq_space:

			// 分享到QQ空间
			Bundle qzoneParams = new Bundle();
			// req_type 1 and an empty imageUrl list go into the Qzone bundle; the same text serves
			// as both title and target link.
			qzoneParams.putInt("req_type", 1);
			qzoneParams
					.putString("title", url);
			qzoneParams.putString("targetUrl",
					url);
			ArrayList<String> imageUrls = new ArrayList<String>();
			qzoneParams.putStringArrayList("imageUrl",
					imageUrls);
			shareToQzone(qzoneParams);
			break;
		case R.id.sina:
			// 新浪微博
			shareWeibo(url);
			break;
		}
	}

	/**
	 * Two checks run in order: is the app installed, then does it support the API. Either failure
	 * shows a toast and returns without sending.
	 */
	private void shareWeibo(String str) {
		// 1. 检查微博客户端是否安装
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(SharedActivity.this, "请安装微博客户端", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 2. 检查微博客户端版本是否支持 API 调用
		if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
			Toast.makeText(SharedActivity.this, "此版本手机不支持", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		sendMultiMessage(str);
	}

	private void sendMultiMessage(String str) {
		WeiboMessage weiboMessage = new WeiboMessage(); // 初始化微博的分享消息

		// 初始化TextObject对象
		TextObject textObject = new TextObject();
		textObject.text = str;
		weiboMessage.mediaObject = textObject;

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * tencentqq分享
	 * 
	 * @param params
	 */
	private void shareToQQ(final Bundle params) {
		final Activity activity = this;
		// The share call runs on a new thread. onComplete finishes this activity; cancel and error
		// do nothing.
		new Thread(new Runnable() {
			public void run() {
				mQqShare.shareToQQ(activity, params, new IUiListener() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onComplete(Object response) {
						activity.finish();
					}

					@Override
					public void onError(UiError error) {

					}
				});
			}
		}).start();
	}

	/**
	 * Works like shareToQQ, except that errors are logged under the ShareTag tag.
	 */
	private void shareToQzone(final Bundle params) {
		final Activity activity = this;
		new Thread(new Runnable() {
			public void run() {
				mQzoneShare.shareToQzone(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onComplete(Object response) {
						activity.finish();
					}

					@Override
					public void onError(UiError error) {
						Log.i("ShareTag", error.errorMessage);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static client, then releases each share helper and sets it to null, so a
		// later pass skips it.
		mTencent = null;
		if (mQqShare != null) {
			mQqShare.releaseResource();
			mQqShare = null;
		}
		if (mQzoneShare != null) {
			mQzoneShare.releaseResource();
			mQzoneShare = null;
		}
	}

	public QQShare mQqShare;

	public QzoneShare mQzoneShare;

	@Override
	public void onResponse(BaseResponse baseResp) {
		// The switch has only a default branch, so every Weibo response leads to no action.
		switch (baseResp.errCode) {
		default:
			break;
		}
	}

	private IWXAPI weixinAPI = null;
	private String appId = "YOUR_WECHAT_APP_ID";

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// When called, it shows the response's errStr whatever the outcome.
		String result = resp.errStr;

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

}

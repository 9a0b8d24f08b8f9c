/*
 * Keeps one shared set of share clients for WeChat, QQ, Qzone and Weibo, and turns a text plus a
 * link into each platform's share request. initialize(activity) must run first: it saves the
 * activity and its application context and, through initShare, creates and registers every client.
 * Until then the share methods hit null fields. The WeChat and Weibo methods send their request on
 * the calling thread. The QQ and Qzone methods build a Bundle, then call the SDK on a new thread
 * and ignore most of the result.
 */
package com.pelvinor.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelvinor.ui.HomeActivity;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 *
 * 分享管理类（Singleton类型）
 *
 *
 */
public class ShareManager {

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread can see a
     * reference to a half-built instance.
     */
    private static volatile ShareManager mInstance = null;

    private Context  mContext = null;
    private Activity mActivity = null;

    private IWXAPI 	weixinAPI = null;
    private String  weixinAppId = "YOUR_WEIXIN_APP_ID"; //微信appid

    private Tencent  mTencent;
    public  String   tencentAppid = "YOUR_TENCENT_APP_ID";  //QQ appid
    public  QQShare  mQqShare;                     //QQ分享
    public  QzoneShare  mQzoneShare;               //Qzone分享

    private IWeiboShareAPI 	mWeiboShareAPI;
    private String          weiboAppId = "YOUR_WEIBO_APP_ID";          //微博appid

    private ShareManager() {

    }
    
    /**
     * Call this before any share method; calling it again replaces every client with new ones
     * built from the new activity's application context.
     */
    public void initialize(Activity activity) {
    	
    	mActivity = activity;
    	mContext  = mActivity.getApplicationContext();
    	initShare(mContext);
    	
    }

    /**
     * Only the first callers pay for the lock; after that the unsynchronized null check returns
     * the existing instance.
     */
    public static ShareManager getInstance() {
        if (mInstance == null) {
            synchronized(ShareManager.class) {
                if (mInstance == null) {
                    mInstance = new ShareManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds each platform client from the app ids in the fields above; WeChat and Weibo also need
     * their registerApp calls before requests can be sent.
     */
    private void initShare(Context context) {
    	
    	// 初始化微信
        //通过WXAPIFactory工厂,获取IWXAPI的实例
    	weixinAPI = WXAPIFactory.createWXAPI(context, weixinAppId, false);
        //将应用的appId注册到微信
        weixinAPI.registerApp(weixinAppId);

        // 初始化QQ & Qzone
        mTencent = Tencent.createInstance(tencentAppid, context);
        // The QQ share takes its token from HomeActivity.mTencent, not from the mTencent created
        // just above, so HomeActivity.mTencent must already be set or this line throws.
        mQqShare = new QQShare(context, HomeActivity.mTencent.getQQToken());
        mQzoneShare = new QzoneShare(context, mTencent.getQQToken());

        // 初始化微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, weiboAppId);
        mWeiboShareAPI.registerApp();

    }
    
    /**
     * 微信朋友圈分享
     * @param shareText   分享正文
     * @param shareUrl    分享链接
     */
    public void sharePyq(String shareText,String shareUrl){

    	// Sends the text alone as a WeChat text message; the description repeats the same text.
    	WXTextObject textObj = new WXTextObject();
    	textObj.text = shareText;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = textObj.text;

    	SendMessageToWX.Req reqc = new SendMessageToWX.Req();
    	reqc.message = msg;
    	// The current time in milliseconds serves as the transaction id, so two requests sent in
    	// the same millisecond get the same id.
    	reqc.transaction = String.valueOf(System.currentTimeMillis()); 
    	// The timeline scene posts to Moments; shareWeixin sets no scene and so takes the SDK's
    	// default.
    	reqc.scene = SendMessageToWX.Req.WXSceneTimeline;
    	weixinAPI.sendReq(reqc);
    	
    	
    }

    /**
     * 微信好友分享
     * @param shareText   分享正文
     * @param shareUrl    分享链接
     */
    public void shareWeixin(String shareText,String shareUrl) {
    	    	
    	//初始化一个WXTextObject对象
		WXTextObject textObject = new WXTextObject();
		textObject.text = shareText;

		//用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = textObject.text;

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction = String.valueOf(System.currentTimeMillis());   
		//调用api接口发送数据到微信
		weixinAPI.sendReq(req);
    }
    
    /**
     * 微博分享,文字分享
     * @param shareText   分享正文
     * @param shareUrl    分享链接
     */
    public void shareWeibo(String shareText,String shareUrl) {
    	
    	// 如果未安装微博客户端
    	if(!mWeiboShareAPI.isWeiboAppInstalled()){
        	// The toast uses the application context saved in initialize, so it needs no live
        	// activity.
        	Toast.makeText(mContext, "请安装微博客户端", Toast.LENGTH_SHORT).show();
        }
        
    	// 如果微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本
        if(!mWeiboShareAPI.isWeiboAppSupportAPI()) {
			Toast.makeText(mContext, "此版本手机不支持", Toast.LENGTH_SHORT).show();
		}
        
        WeiboMessage weiboMessage = new WeiboMessage();
        
        //初始化一个TextObject对象
        TextObject textObject = new TextObject();
		textObject.text = shareText;
		// actionUrl carries the link with the text so Weibo can open it.
		textObject.actionUrl = shareUrl;

		//用TextObject对象初始化一个WeiboMessage对象
		weiboMessage.mediaObject = textObject;

		//构造一个Req
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());   
		request.message = weiboMessage;
		//调用api接口发送数据到微博
        mWeiboShareAPI.sendRequest(mActivity, request);
    }

    /**
     * QQ分享
     * @param shareContent  分享正文
     * @param shareUrl      分享链接
     */
    public void shareToQQ(String shareContent,String shareUrl) {
    	
        final Bundle qq = new Bundle();
        String summary = "";
        int startidx = shareContent.indexOf("http");
        if (startidx != -1) {
        	summary = shareContent.substring(0,startidx);
        }
        
        // The title keeps the whole text, link included, while the summary holds only the part
        // before it.
        qq.putString(QQShare.SHARE_TO_QQ_TITLE, shareContent);
        qq.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        qq.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
        
        // The SDK call runs on a new thread, and all three listener callbacks are empty, so the
        // caller never learns whether the share worked.
        Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				mQqShare.shareToQQ(mActivity, qq, new IUiListener(){
		
		            @Override
		            public void onError(UiError arg0) {
		            }
		
					@Override
					public void onComplete(Object arg0) {
					}
					
					@Override
					public void onCancel() {
					}
				});
			}
		});
        
        // 启动线程,分享
        thread.start();
    }

    /**
     * 分享到QQ空间
     * @param shareContent  分享正文
     * @param shareUrl      分享链接
     */
    public void shareToQzone(String shareContent,String shareUrl) {
    	
        final Bundle qzone = new Bundle();
        String summary = "";
        int startidx = shareContent.indexOf("http");
        if (startidx != -1) {
        	summary = shareContent.substring(0,startidx);
        }
        // Qzone gets the image-and-text type with an empty image list, so only title, summary and
        // link carry content.
        qzone.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        // Title and summary are both the text before "http", so text that starts with the link
        // gives an empty title.
        qzone.putString(QzoneShare.SHARE_TO_QQ_TITLE, summary);
        qzone.putSerializable(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        qzone.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        qzone.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

        Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
		        mQzoneShare.shareToQzone(mActivity, qzone, new IUiListener(){
		
		            @Override
		            public void onError(UiError arg0) {
		                // Of all the share callbacks, this one alone records anything: the Qzone
		                // error message, under the DevTag tag.
		                Log.i("DevTag", arg0.errorMessage);
		            }
		
					@Override
					public void onComplete(Object arg0) {
					}
					
					@Override
					public void onCancel() {
					}
				});
			}
		});
        
        // 启动线程,分享
        thread.start();
    }
    
}

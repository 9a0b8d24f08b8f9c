/*
 * Base for screens that registers each instance with the application object for its lifetime and
 * points the shared UICore at it. It offers a lazily made Volley queue, a single progress dialog
 * whose cancellation cancels UICore's current command task, and two share UIs. showSharePop parses
 * ids from a link, starts a background request that rewrites the static url and shareUrl fields,
 * and shows a popup whose channel buttons pass those statics to ShareManager. The static fields
 * are shared by every instance, and the click handlers read them at tap time, not when the popup
 * opens.
 */
package com.pelvinor.base;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.cuncaoxin.event.BasicUIEvent;
import com.android.cuncaoxin.event.CommandTaskEvent;
import com.android.cuncaoxin.handler.UICore;
import com.android.pelvinor.share.SharePopMenu;
import com.android.pelvinor36.R;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelvinor.application.MyApplication;
import com.pelvinor.manager.ShareManager;
import com.pelvinor.util.HttpUtil;
import com.pelvinor.util.UiUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新类的基类。实现activity的所有交互，除<b>Fragment</b>类
 * 
 */

public class ParentActivity extends FragmentActivity implements View.OnClickListener, BasicUIEvent,
        ISimpleDialogCancelListener {

    /**
     * Holds the activity itself, set in onCreate; mContext holds the application context instead.
     */
    protected Context context;
    /**
     * Static and overwritten both by showSharePop and by the background share request, so its
     * value is whatever any instance wrote last.
     */
    public static String url = "http://h.shareapp.example/Index/appdown/jid/36.html";
    /**
     * Set only from the request result, to the part of its data string starting at the first
     * "http"; keeps its previous value when no "http" is found.
     */
    public static String shareUrl = "";

    protected Context mContext;

    private RequestQueue mRequestQueue = null;

    RequestQueue mQueue;

    public DialogFragment dialog;

    SharePopMenu mSharePop = null;

    private static final int REQUEST_PROGRESS = 1;

    @Override
    public void onCancelled(int request) {
        // Matches the request code set in loading, so cancelling that progress dialog also cancels
        // UICore's current command task, unless that task is null or already cancelled.
        switch (request) {
            case REQUEST_PROGRESS:
                CommandTaskEvent commandTask = UICore.getCommandTaskEvent();
                if (commandTask != null && !commandTask.isCancelled()) {
                    commandTask.cancel(true);
                }
                break;

            default:
                break;
        }
    }

    protected void positiveButton() {

    }

    protected void negativeButton() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addActivity in onCreate, so the application's list drops this screen when it
        // is destroyed.
        MyApplication.getInstance().removeActivity(this);
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.DefaultLightTheme);
        MyApplication.getInstance().addActivity(this);
        getWindow().setBackgroundDrawable(null);
        context = this;
        mContext = getApplicationContext();

        // UiUtil is initialised before onReadBundle and before any share popup, which relies on
        // UiUtil.getScreenHeight and dip2px.
        UiUtil.initialize(context);
        onReadBundle(savedInstanceState);

        // UICore holds the most recently created activity; every later onCreate replaces it.
        UICore.getInstance().setContext(context);

        if (isNeedShare()) {
            mSharePop = new SharePopMenu(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void onReadBundle(Bundle savedInstanceState) {
    }

    @Override
    public void execute(int mes, Object obj) {
    }

    protected void initUI() {

    }

    protected void initData() {

    }

    /**
     * 获取请求队列
     */
    protected final RequestQueue getRequestQueue() {
        // Built on first call and stopped in onDestroy; returns null if the application context is
        // null.
        if (mRequestQueue == null) {
            Context context = getApplicationContext();
            if (context != null) {
                mRequestQueue = Volley.newRequestQueue(context);
            }
        }
        return mRequestQueue;
    }

    /**
     * Finishes the screen and always returns false; exit calls it and ignores the result.
     */
    protected boolean onBackClick() {
        finish();
        return false;
    }

    // 加载框
    public void loading(String msg) {
        ProgressDialogFragment.ProgressDialogBuilder builder = ProgressDialogFragment.createBuilder(getApplicationContext(),
                getSupportFragmentManager());
        builder.setMessage(msg);
        builder.setRequestCode(REQUEST_PROGRESS);
        builder.setCancelable(true);
        builder.setCancelableOnTouchOutside(false);
        // Shows a new dialog only when none exists or the current one is not visible, so calls
        // made while a dialog is up keep the first message.
        if (dialog == null) {
            dialog = builder.show();
        } else {
            if (!dialog.isVisible()) {
                dialog = builder.show();
            }
        }

    }

    public void destroyDialog() {
        // Exceptions from dismiss are swallowed; the field keeps the old dialog, and its isVisible
        // check lets the next loading call show a new one.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onUserLeaveHint() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every return to the foreground, including the first one after onCreate.
        UICore.getInstance().cancelInBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 返回键
    public void exit() {
        onBackClick();
    }

    protected void showSharePop(View v,String shareContent){
    	// The static url holds the raw link until the background request replaces it.
    	url = shareContent;
		// Expects "jid/" followed later by a slash, and "av_id/" before the last dot. For example,
		// ".../jid/36/av_id/7.html" yields jid "36" (skipping the four characters "jid/") and
		// av_id "7" (skipping "av_id/" up to the last dot). Without these markers the indexes are
		// wrong, and substring can throw or return the wrong text.
		int startIdx = shareContent.indexOf("jid") + 4;
		int endIdx = shareContent.indexOf("/", startIdx);
		String jid = shareContent.substring(startIdx, endIdx);	
		
		int startIndex = shareContent.indexOf("av_id") + 6;
		int endIndex = shareContent.lastIndexOf(".");
		String av_id = shareContent.substring(startIndex, endIndex);
		// The current time in milliseconds plus 150, as a decimal string.
		String expiretime = Long.toString(System.currentTimeMillis() + 150);
		loadShareData(av_id, jid, expiretime);
		
		// Closes any popup still showing first, so only one is on screen.
		dismissSharePop();
		
		 final int screenHeight = UiUtil.getScreenHeight();
		 final Rect localRect = new Rect();
		 // localRect.top is the height above the visible frame; the popup is sized to screenHeight
		 // minus that.
		 getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
	       
		// 一个自定义的布局，作为显示的内容
		View sharePopupView = LayoutInflater.from(this).inflate(R.layout.popup_share, null);
		sharePopupView.getBackground().setAlpha(255);
		sharePopupView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int panelHeight = UiUtil.dip2px(300);
				
				// 点击弹窗上方的空白区域时关闭
				if (event.getY() < screenHeight - panelHeight-localRect.top) {
					// Uses the field, so it dismisses whichever popup is current when the touch
					// arrives.
					sharePopupWindow.dismiss();
				}
				return true;
			}
			
		});
		
		// Full width and as tall as the visible frame, so the touch listener covers everything
		// below the top inset.
		sharePopupWindow = new PopupWindow(sharePopupView,
				WindowManager.LayoutParams.MATCH_PARENT,
				screenHeight - localRect.top);

		// 设置动画效果
		sharePopupWindow.setAnimationStyle(R.style.AnimationFade_bottom);

		sharePopupWindow.setOutsideTouchable(true);

		// A dark translucent fill (alpha 0xB0 of 0xFF) behind the popup content.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		sharePopupWindow.setBackgroundDrawable(dw);
		sharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		
		LinearLayout pyq = (LinearLayout) sharePopupView
				.findViewById(R.id.pyq);
		LinearLayout weixin = (LinearLayout) sharePopupView
				.findViewById(R.id.weixin);
		LinearLayout qq = (LinearLayout) sharePopupView
				.findViewById(R.id.qq);
		LinearLayout qq_space = (LinearLayout) sharePopupView
				.findViewById(R.id.qq_space);
		LinearLayout sina = (LinearLayout) sharePopupView
				.findViewById(R.id.sina);
		Button shareCancel = (Button) sharePopupView
				.findViewById(R.id.shareCancel);
		
		pyq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// url and shareUrl are read at tap time, so a tap before the background request
				// finishes uses the raw link and the previous shareUrl.
				ShareManager.getInstance().sharePyq(url,shareUrl);
			}
		});
		
		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShareManager.getInstance().shareWeixin(url,shareUrl);
			}
		});
		
		qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShareManager.getInstance().shareToQQ(url,shareUrl);
			}
		});
		
		qq_space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShareManager.getInstance().shareToQzone(url,shareUrl);
			}
		});
		
		sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShareManager.getInstance().shareWeibo(url,shareUrl);
			}
		});
		
		shareCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
			}
		});
			
	}
	
	//load share data
		private void loadShareData(String avId,String jid,String expiretime)
		{
			// The path segments carry jid, av_id and expiretime in that order.
			final String shareDataUrl = "http://h.shareapp.example/Api/activeShare/jid/" + jid + "/av_id/" + avId+"/expiretime/"+expiretime;
			
			// The GET runs on a plain thread off the main thread; its results go only into the
			// static fields, with no callback to the UI.
			new Thread(new Runnable(){

				@Override
				public void run() {
					
					String result = HttpUtil.doGet(shareDataUrl);
					
					
					try {
						JSONObject obj = new JSONObject(result);
						// A reply that is not JSON or lacks "data" raises JSONException, which is
						// ignored and leaves shareUrl unchanged.
						ParentActivity.url = obj.getString("data");
						int startIdx = ParentActivity.url.indexOf("http");
						if(startIdx != -1)
						{
							ParentActivity.shareUrl = ParentActivity.url.substring(startIdx);
						}
						
						
					} catch (JSONException e) {
					}
					
					
				}
				
			}).start();
			
		}
		
		protected void dismissSharePop()
		{
			// Nulls the field only when the popup was showing; otherwise the old reference stays
			// until showSharePop replaces it.
			if(sharePopupWindow != null && sharePopupWindow.isShowing())
			{
				sharePopupWindow.dismiss();
				sharePopupWindow = null;
			}
		}
		
	/**
	 * Read by the touch and cancel handlers and by isShowingSharePop; replaced on each
	 * showSharePop.
	 */
	PopupWindow sharePopupWindow = null;
		
	protected boolean isShowingSharePop()
	{
		return sharePopupWindow != null && sharePopupWindow.isShowing();
	}
	
    protected void userCall() {

    }

    public void onHiddenChanged(boolean hidden) {
    }

    protected boolean isNeedShare() {
        return false;
    }

    protected void showSharePopMenu(String text, String url, String img, String description) {
        // A separate path from showSharePop: it uses the SharePopMenu built only when isNeedShare
        // returns true, and does nothing otherwise.
        if (mSharePop != null) {
            mSharePop.setShareData(text, url, img, description);
            mSharePop.show();
        }
    }

}

/*
 * Shows a full-width bottom popup of share targets for an activity and forwards the chosen target,
 * with the stored share data, to a ShareController. The constructor measures the visible window
 * frame, builds the controller, and inflates and wires the layout once. setShareData stores what
 * later clicks send, so it must run before the user picks a target. show replaces any open popup,
 * and touches on the dimmed area above the panel close it.
 */
package com.android.pelvinor.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.pelvinor36.R;
import com.pelvinor.util.UiUtil;

public class SharePopMenu implements View.OnTouchListener,View.OnClickListener{
	
	PopupWindow popupWindow = null;
	/**
	 * Visible display frame of the activity; its top offset is subtracted from the popup height
	 * and the touch limit.
	 */
	Rect localRect ;
	View parent;
	
	private Activity mActivity;
	private Context mContext;
	private LinearLayout pyq;
	private LinearLayout weixin;
	private ImageButton shareBtn;
	private LinearLayout qq;
	private LinearLayout qq_space;
	private LinearLayout sina;
	private LinearLayout copyContent;
	private Button shareCancel;
	private String shareUrl;
	private String shareContent;
	private ShareController shareController; 
	private String img; 
	private String description; 
	
	public SharePopMenu(Activity activity) {
		this.mActivity = activity;
		// The application context is used for inflating the layout and for the copy action.
		this.mContext = mActivity.getApplicationContext();
		initData();
		initUI();
	}

	private void initData(){
		localRect = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		shareController = new ShareController(mActivity);
	}
	
	private void initUI(){
		parent = LayoutInflater.from(mContext).inflate(R.layout.popup_share, null);
		// Forces the layout background to full opacity.
		parent.getBackground().setAlpha(255);
		parent.setOnTouchListener(this);
		
		pyq = (LinearLayout)parent.findViewById(R.id.pyq);
		pyq.setOnClickListener(this);
		weixin = (LinearLayout)parent.findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		qq = (LinearLayout)parent.findViewById(R.id.qq);
		qq.setOnClickListener(this);
		qq_space = (LinearLayout)parent.findViewById(R.id.qq_space);
		qq_space.setOnClickListener(this);
		sina = (LinearLayout)parent.findViewById(R.id.sina);
		sina.setOnClickListener(this);
		shareCancel = (Button)parent.findViewById(R.id.shareCancel);
		shareCancel.setOnClickListener(this);
		copyContent = (LinearLayout)parent.findViewById(R.id.copyContent);
		copyContent.setOnClickListener(this);
	}
	
	private void hidePopMenu() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Every target receives the same four stored values; only the cancel button closes the
		// popup here.
		switch (v.getId()) {
		case R.id.pyq:
			shareController.sharePyq(shareContent, shareUrl,img,description);
			break;
		case R.id.weixin:
			shareController.shareWeixin(shareContent, shareUrl,img,description);
			break;
		case R.id.qq:
			shareController.shareToQQ(this.shareContent, shareUrl,img,description);
			break;
		case R.id.qq_space:
			shareController.shareToQzone(shareContent, shareUrl,img,description);
			break;
		case R.id.sina:
			shareController.shareWeibo(shareContent, shareUrl,img,description);
			break;
		case R.id.copyContent:
			shareController.clipboard(mContext, shareContent+shareUrl,img,description);
			break;
		case R.id.shareCancel:
			hidePopMenu();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean dismissed = false;
		int panelHeight = UiUtil.dip2px(300);
		 int panelAndBarHeight = panelHeight+localRect.top;
		 int screenHeight = UiUtil.getScreenHeight();
		 int waibian = screenHeight-panelAndBarHeight;
		 // Example: a 1920 px screen, a 300 dp panel at 3 px per dp giving 900, and a frame top of
		 // 60 mean touches with y below 960 close the popup and are consumed.
		 if (event.getY() < waibian){
		      popupWindow.dismiss();
		      dismissed = true;
		 }
		return dismissed;
	}
	
	public void setShareData(String shareContent,String shareUrl,String img,String description){
		this.shareContent = shareContent;
		this.shareUrl = shareUrl;
		this.img = img;
		this.description = description;
	}
	
	public void show(){
		// Closing any earlier popup first means repeated calls leave only one window.
		hidePopMenu();
		View v = mActivity.getWindow().getDecorView();
		// Height spans the screen below the frame top, so the dimmed area fills everything above
		// the panel.
		popupWindow = new PopupWindow(this.parent, LayoutParams.MATCH_PARENT, UiUtil.getScreenHeight()-localRect.top);
		popupWindow.setAnimationStyle(R.style.AnimationFade_bottom);
		popupWindow.setOutsideTouchable(true);
		// Semi-transparent black covers the space above the panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

}

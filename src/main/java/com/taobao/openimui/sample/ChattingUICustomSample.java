/*
 * Customises the chat page through the pointcut passed to IMChattingPageUI. needHideTitleView
 * returns true for every conversation, tribe or not, asking for the title view to be hidden.
 */
package com.taobao.openimui.sample;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;

public class ChattingUICustomSample extends IMChattingPageUI{

	public ChattingUICustomSample(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
		if(conversation.getConversationType()==YWConversationType.Tribe){
			
		}
		return true;
	}



}

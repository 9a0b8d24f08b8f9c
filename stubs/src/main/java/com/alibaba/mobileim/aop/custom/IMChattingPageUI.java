// Stand-in for the Alibaba Baichuan IM SDK's IMChattingPageUI (not the real SDK): the chat page advice an app extends.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMChattingPageUI {

	private Pointcut mPointcut;

	public IMChattingPageUI(Pointcut pointcut) {
		mPointcut = pointcut;
	}

	public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
		return false;
	}
}

// Stand-in for the Alibaba Baichuan IM SDK's YWConversation (not the real SDK): a chat with a contact or a group.
package com.alibaba.mobileim.conversation;

public class YWConversation {

	private YWConversationType mType;

	public YWConversation(YWConversationType type) {
		mType = type;
	}

	public YWConversationType getConversationType() {
		return mType;
	}
}

// Stand-in for the Alibaba Baichuan IM SDK's YWConversationType (not the real SDK).
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
	P2P, Tribe
}

// Stand-in for the Alibaba Baichuan IM SDK's PointCutEnum (not the real SDK).
package com.alibaba.mobileim.aop;

public enum PointCutEnum implements Pointcut {
	CHATTING_FRAGMENT_UI_POINTCUT
}

// Stand-in for the Alibaba Baichuan IM SDK's AdviceBinder (not the real SDK): keeps the advice class bound to each pointcut.
package com.alibaba.mobileim.aop;

import java.util.HashMap;
import java.util.Map;

public class AdviceBinder {

	private static final Map<PointCutEnum, Class<?>> sAdvices = new HashMap<PointCutEnum, Class<?>>();

	public static void bindAdvice(PointCutEnum pointcut, Class<?> adviceClass) {
		sAdvices.put(pointcut, adviceClass);
	}

	public static Class<?> getAdvice(PointCutEnum pointcut) {
		return sAdvices.get(pointcut);
	}
}

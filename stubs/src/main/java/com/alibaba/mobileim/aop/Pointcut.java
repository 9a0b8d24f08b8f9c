// Stand-in for the Alibaba Baichuan IM SDK's Pointcut (not the real SDK): a place of the IM UI that advice customises.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}

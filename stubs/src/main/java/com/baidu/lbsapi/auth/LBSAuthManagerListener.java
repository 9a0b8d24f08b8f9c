// Stand-in for the Baidu LBS auth listener (not the real SDK): the navi stand-in's key check
// answers through it, and always refuses.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}

/*
 * Callbacks that report the result of a third-party login to the caller.
 */
package com.android.pelvinor.thirdlogin;

public interface LoginInterface {

	/** 登陆成功 */
	void onThirdLoginSuccess(int type, String utoken);

	/** 登陆失败 */
	void onThirdLoginError(int type, String msg);
}

// Stand-in for the Tencent QQ Open SDK's IUiListener (not the real SDK): the answer of a QQ sign-in, user-info or share call.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

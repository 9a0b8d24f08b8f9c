// Stand-in for the Alibaba Baichuan IM SDK's YWIMKit (not the real SDK): the login service and the
// Intent of a chat, which names the contact (extra EXTRA_USER_ID).
package com.alibaba.mobileim;

import android.content.Intent;

public class YWIMKit {

	public static final String ACTION_CHATTING = "com.alibaba.mobileim.action.CHATTING";
	public static final String EXTRA_USER_ID = "extraUserId";

	private IYWLoginService mLoginService = new StandInLoginService();

	public IYWLoginService getLoginService() {
		return mLoginService;
	}

	public Intent getChattingActivityIntent(String userId) {
		Intent intent = new Intent(ACTION_CHATTING);
		intent.putExtra(EXTRA_USER_ID, userId);
		return intent;
	}
}

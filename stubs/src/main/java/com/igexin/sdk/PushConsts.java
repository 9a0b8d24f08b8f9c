// Stand-in for the Getui push SDK's PushConsts (not the real SDK): the extras of the broadcast that
// PushManager sends to the app's push receiver.
package com.igexin.sdk;

public class PushConsts {

	/** int extra: what the broadcast carries, GET_MSG_DATA or GET_CLIENTID. */
	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;

	/** Action of the broadcast: ACTION_PREFIX + the manifest's PUSH_APPID meta-data. */
	public static final String ACTION_PREFIX = "com.igexin.sdk.action.";

	public static final String KEY_CLIENT_ID = "clientid";
	public static final String KEY_PAYLOAD = "payload";
	public static final String KEY_TASK_ID = "taskid";
	public static final String KEY_MESSAGE_ID = "messageid";
	public static final String KEY_APP_ID = "appid";
}

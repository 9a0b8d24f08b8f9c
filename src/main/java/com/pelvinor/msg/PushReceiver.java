/*
 * Handles push broadcasts by action code. Payload bytes are decoded to text and stored as a
 * message, and if the home screen exists its unread count is refreshed. A new client id is handed
 * to the home screen to report to the server. Other actions are ignored.
 */
package com.pelvinor.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushConsts;
import com.pelvinor.msg.db.MsgStore;
import com.pelvinor.ui.HomeActivity;

/**
 * 个推消息接收: clientid 通知服务器, 透传消息存入消息中心并更新首页未读数
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		HomeActivity home = HomeActivity.getInstance();
		switch (bundle.getInt(PushConsts.CMD_ACTION)) {
		case PushConsts.GET_MSG_DATA:
			byte[] payload = bundle.getByteArray(PushConsts.KEY_PAYLOAD);
			if (payload != null) {
				// Decoded with the platform's default charset.
				String data = new String(payload);
				Log.i("AppLog", "push payload = " + data);
				MsgStore.getInstance().insertMessage(data);
				if (home != null) {
					home.updateUnreadMsgDirectly(false);
				}
			}
			break;
		case PushConsts.GET_CLIENTID:
			String cid = bundle.getString(PushConsts.KEY_CLIENT_ID);
			Log.i("AppLog", "push clientid = " + cid);
			if (home != null) {
				home.telServerCid(cid);
			}
			break;
		default:
			break;
		}
	}
}

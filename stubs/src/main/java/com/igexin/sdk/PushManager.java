// Stand-in for the Getui push SDK's PushManager (not the real SDK).
// After initialize(), it delivers what the run hands over, as the push service would: a client id
// (PushManager.handOverClientId) or a message payload (PushManager.handOverMessage), each as a broadcast
// to the app's own package with action PushConsts.ACTION_PREFIX + PUSH_APPID and the PushConsts extras.
// Nothing is delivered before initialize() or unless the run hands something over.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushManager {

	private static PushManager mInstance;

	private Context mContext;
	private String mAppId = "";

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (mInstance == null) {
			mInstance = new PushManager();
		}
		return mInstance;
	}

	public void initialize(Context context) {
		// Only the PUSH_APPID meta-data is read here; unlike the Getui SDK, no push service is
		// started.
		mContext = context.getApplicationContext();
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.getString("PUSH_APPID") != null) {
				mAppId = appInfo.metaData.getString("PUSH_APPID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Stand-in's own call: the push service hands the app its client id. False if not initialized. */
	public static boolean handOverClientId(String clientId) {
		PushManager manager = getInstance();
		if (manager.mContext == null) {
			return false;
		}
		Intent intent = manager.newBroadcast(PushConsts.GET_CLIENTID);
		intent.putExtra(PushConsts.KEY_CLIENT_ID, clientId);
		manager.mContext.sendBroadcast(intent);
		return true;
	}

	/** Stand-in's own call: the push service hands the app a message. False if not initialized. */
	public static boolean handOverMessage(String taskId, String messageId, byte[] payload) {
		PushManager manager = getInstance();
		if (manager.mContext == null) {
			return false;
		}
		Intent intent = manager.newBroadcast(PushConsts.GET_MSG_DATA);
		intent.putExtra(PushConsts.KEY_TASK_ID, taskId);
		intent.putExtra(PushConsts.KEY_MESSAGE_ID, messageId);
		intent.putExtra(PushConsts.KEY_PAYLOAD, payload);
		manager.mContext.sendBroadcast(intent);
		return true;
	}

	private Intent newBroadcast(int action) {
		Intent intent = new Intent(PushConsts.ACTION_PREFIX + mAppId);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(PushConsts.CMD_ACTION, action);
		intent.putExtra(PushConsts.KEY_APP_ID, mAppId);
		return intent;
	}
}

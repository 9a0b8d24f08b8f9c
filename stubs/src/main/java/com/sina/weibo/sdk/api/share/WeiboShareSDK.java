// Stand-in for the Sina Weibo SDK's WeiboShareSDK (not the real SDK).
// The IWeiboShareAPI it makes plays the Weibo client: each share is recorded (WeiboShareSDK.sentRequests())
// and answered as the client does, by starting the sharing activity again (single top) with the answer in the
// Intent, where handleWeiboResponse hands it to the activity's IWeiboHandler.Response (ERR_OK).
// A share that carries no token first signs in: it answers "cancelled" unless the run set an account
// through SsoHandler.setAccount.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {

	private static final List<BaseRequest> sSent = Collections.synchronizedList(new ArrayList<BaseRequest>());

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInWeiboShareAPI();
	}

	/** Stand-in's own call: the shares sent to Weibo so far, in order. */
	public static List<BaseRequest> sentRequests() {
		return sSent;
	}

	static void record(BaseRequest request) {
		sSent.add(request);
	}
}

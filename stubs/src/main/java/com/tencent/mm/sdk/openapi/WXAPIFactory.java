// Stand-in for the WeChat SDK's WXAPIFactory (not the real SDK).
// The IWXAPI it makes records each request (WXAPIFactory.sentRequests()) and answers it the way WeChat does:
// it starts <package>.wxapi.WXEntryActivity with the answer in the Intent, where IWXAPI.handleIntent hands it
// to the activity's IWXAPIEventHandler. A sign-in (SendAuth.Req) answers ERR_USER_CANCEL unless the run set an
// account through WXAPIFactory.setAccount; then it answers ERR_OK with a fresh auth code for that account.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXAPIFactory {

	private static String[] sAccount;
	private static final Map<String, String[]> sCodes = Collections.synchronizedMap(new HashMap<String, String[]>());
	private static final List<BaseReq> sSent = Collections.synchronizedList(new ArrayList<BaseReq>());

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context.getApplicationContext());
	}

	/**
	 * Stand-in's own call: the WeChat account that a sign-in answers with (null openId: none, sign-in is cancelled).
	 */
	public static void setAccount(String openId, String nickname, String headImgUrl) {
		sAccount = openId == null ? null : new String[] { openId, nickname, headImgUrl };
	}

	/** Stand-in's own call: the requests sent to WeChat so far (sign-ins and shares), in order. */
	public static List<BaseReq> sentRequests() {
		return sSent;
	}

	/**
	 * Stand-in's own call: the account { openId, nickname, headImgUrl } an auth code was issued for, or null.
	 * It is what WeChat's server knows when the app exchanges the code.
	 */
	public static String[] accountForCode(String code) {
		return code == null ? null : sCodes.get(code);
	}

	static String[] account() {
		return sAccount;
	}

	static void issueCode(String code, String[] account) {
		sCodes.put(code, account);
	}

	static void record(BaseReq req) {
		sSent.add(req);
	}
}

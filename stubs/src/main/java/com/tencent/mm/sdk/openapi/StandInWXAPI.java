// Stand-in for the WeChat SDK's IWXAPI implementation (not the real SDK); see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

class StandInWXAPI implements IWXAPI {

	private static final String EXTRA_TYPE = "wx_stand_in_type";
	private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
	private static final String EXTRA_ERR_STR = "wx_stand_in_err_str";
	private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";
	private static final String EXTRA_OPEN_ID = "wx_stand_in_open_id";
	private static final String EXTRA_CODE = "wx_stand_in_code";
	private static final String EXTRA_STATE = "wx_stand_in_state";

	private Context mContext;

	StandInWXAPI(Context context) {
		mContext = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		WXAPIFactory.record(req);

		Intent answer = new Intent();
		String pkg = mContext.getPackageName();
		answer.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
		answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		answer.putExtra(EXTRA_TYPE, req.getType());
		answer.putExtra(EXTRA_TRANSACTION, req.transaction);

		if (req instanceof SendAuth.Req) {
			String[] account = WXAPIFactory.account();
			answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			if (account == null) {
				answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				answer.putExtra(EXTRA_ERR_STR, "用户取消");
			} else {
				String code = UUID.randomUUID().toString().replace("-", "");
				WXAPIFactory.issueCode(code, account);
				answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				answer.putExtra(EXTRA_OPEN_ID, account[0]);
				answer.putExtra(EXTRA_CODE, code);
			}
		} else {
			answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		}
		mContext.startActivity(answer);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
			return false;
		}
		BaseResp resp;
		int type = intent.getIntExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_UNKNOWN);
		if (type == ConstantsAPI.COMMAND_SENDAUTH) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra(EXTRA_CODE);
			auth.state = intent.getStringExtra(EXTRA_STATE);
			resp = auth;
		} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
		handler.onResp(resp);
		return true;
	}
}

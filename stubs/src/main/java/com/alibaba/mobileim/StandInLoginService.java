// Stand-in for the Alibaba Baichuan IM SDK's login service (not the real SDK): signs in only with the
// account the run set through YWAPI.setAccount; answers on the main thread.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

class StandInLoginService implements IYWLoginService {

	@Override
	public void login(final YWLoginParam param, final IWxCallback callback) {
		final String[] account = YWAPI.account();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					callback.onError(-1, "无此账号");
				} else if (TextUtils.equals(account[0], param.getUserId())
						&& TextUtils.equals(account[1], param.getPassword())) {
					callback.onSuccess(param.getUserId());
				} else {
					callback.onError(-2, "用户名或密码错误");
				}
			}
		});
	}
}

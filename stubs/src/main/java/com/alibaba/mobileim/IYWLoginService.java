// Stand-in for the Alibaba Baichuan IM SDK's IYWLoginService (not the real SDK).
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {

	void login(YWLoginParam param, IWxCallback callback);
}

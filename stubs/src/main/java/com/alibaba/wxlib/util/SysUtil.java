// Stand-in for the Alibaba Baichuan IM SDK's SysUtil (not the real SDK). There is no TCMS service
// process here, so isTCMSServiceProcess always answers false.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {

	private static Application sApplication;

	public static void setApplication(Application application) {
		sApplication = application;
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return false;
	}
}

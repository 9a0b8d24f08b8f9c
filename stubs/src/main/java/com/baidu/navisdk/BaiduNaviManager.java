// Stand-in for the Baidu Navi SDK's BaiduNaviManager (not the real SDK). initEngine reports that the
// engine is ready (engineInitStart, then engineInitSuccess); the key check always refuses
// (onAuthResult with a non-zero status). launchNavigator computes no route: it hands the two points
// and the route settings on to the listener's onJumpToNavigator, in a Bundle under the KEY_* names.
package com.baidu.navisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	public static final String KEY_START_POINT = "navi_start_point";
	public static final String KEY_END_POINT = "navi_end_point";
	public static final String KEY_CALC_MODE = "navi_calc_mode";
	public static final String KEY_REAL_NAVI = "navi_real_navi";
	public static final String KEY_STRATEGY = "navi_strategy";

	/** onAuthResult's status: the stand-in accepts no key. */
	public static final int AUTH_REFUSED = 1;

	private static final BaiduNaviManager sInstance = new BaiduNaviManager();

	private boolean mEngineReady;

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	public static BaiduNaviManager getInstance() {
		return sInstance;
	}

	public void initEngine(Activity activity, String sdcardDir,
			BNaviEngineManager.NaviEngineInitListener initListener, LBSAuthManagerListener authListener) {
		if (initListener != null) {
			initListener.engineInitStart();
		}
		mEngineReady = true;
		if (initListener != null) {
			initListener.engineInitSuccess();
		}
		if (authListener != null) {
			authListener.onAuthResult(AUTH_REFUSED, "替身SDK不接受任何key");
		}
	}

	public boolean checkEngineStatus(Context context) {
		return mEngineReady;
	}

	public void launchNavigator(Activity activity, BNaviPoint startPoint, BNaviPoint endPoint,
			int calcMode, boolean realNavi, int strategy, OnStartNavigationListener listener) {
		Bundle configParams = new Bundle();
		configParams.putSerializable(KEY_START_POINT, startPoint);
		configParams.putSerializable(KEY_END_POINT, endPoint);
		configParams.putInt(KEY_CALC_MODE, calcMode);
		configParams.putBoolean(KEY_REAL_NAVI, realNavi);
		configParams.putInt(KEY_STRATEGY, strategy);
		listener.onJumpToNavigator(configParams);
	}
}

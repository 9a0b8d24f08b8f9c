// Stand-in for the Baidu Navi SDK's BNaviEngineManager (not the real SDK): only the engine-init
// listener that BaiduNaviManager.initEngine reports to.
package com.baidu.navisdk;

public class BNaviEngineManager {

	public interface NaviEngineInitListener {
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}
}

// Stand-in for the Baidu Map SDK's Overlay (not the real SDK): something added to a BaiduMap; it
// carries the extra Bundle the code attaches.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	private Bundle mExtraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}

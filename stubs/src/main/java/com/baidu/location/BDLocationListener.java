// Stand-in for the Baidu Location SDK's BDLocationListener (not the real SDK): the old interface
// shape the app implements.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}

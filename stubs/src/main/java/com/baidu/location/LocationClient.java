// Stand-in for the Baidu Location SDK's LocationClient (not the real SDK). There is no positioning
// here: a run sets the device's position with the static setLocation, and every started client then
// answers its listeners with it on the main looper (on start, on requestLocation, and when a new
// position is set). While no position is set, clients answer nothing. The position is given as set,
// whatever coordinate type was asked for; the address is left out unless the option asks for it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
	private static BDLocation sLocation;
	private static final List<LocationClient> sStarted = new ArrayList<LocationClient>();

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	/**
	 * The context is ignored; the real client uses it to reach the SDK's location service.
	 */
	public LocationClient(Context context) {
	}

	/** Sets the device's position (null: no position), and started clients report it. */
	public static void setLocation(BDLocation location) {
		sLocation = location == null ? null : new BDLocation(location);
		for (LocationClient client : new ArrayList<LocationClient>(sStarted)) {
			client.deliver();
		}
	}

	/** Forgets the position and every started client (for a fresh run in the same process). */
	public static void reset() {
		sLocation = null;
		sStarted.clear();
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		sStarted.add(this);
		deliver();
	}

	public void stop() {
		mStarted = false;
		sStarted.remove(this);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (mStarted) {
			deliver();
		}
	}

	private void deliver() {
		if (sLocation == null) {
			return;
		}
		final BDLocation fix = new BDLocation(sLocation);
		if (!mOption.isNeedAddress()) {
			fix.setProvince(null);
			fix.setCity(null);
			fix.setDistrict(null);
			fix.setStreet(null);
			fix.setAddrStr(null);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}
}

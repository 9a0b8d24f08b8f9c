// Stand-in for the Baidu Map SDK's SDKInitializer (not the real SDK): remembers the application
// context it was given; no native library is loaded.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The context given to {@link #initialize}, or null before it was called. */
	public static Context getContext() {
		return sContext;
	}
}

/*
 * Reports screen size and converts dp to px from the display metrics. Before initialize is called,
 * the system metrics from Resources.getSystem() are used.
 */
package com.pelvinor.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class UiUtil {

	private static Context mContext;

	public static void initialize(Context context) {
		// The application context is kept, not the caller's activity, so the static field never
		// holds an activity.
		mContext = context.getApplicationContext();
	}

	private static DisplayMetrics getMetrics() {
		if (mContext != null) {
			return mContext.getResources().getDisplayMetrics();
		}
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	public static int dip2px(float dp) {
		// Adding 0.5 before truncating rounds positive values: 10 dp at density 1.5 gives 15.5 →
		// 15, and 3 dp gives 5.0 → 5.
		return (int) (dp * getMetrics().density + 0.5f);
	}
}

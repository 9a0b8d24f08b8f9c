/*
 * Converts dp to pixels using the current display density.
 */
package com.pelvinor.util;

import android.content.Context;

public class MainUtils {

	/**
	 * dp 转 px（四舍五入，负的布局常量在密度为 1 时不变）
	 */
	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Math.round rounds halves upward: 3 dp at density 1.5 gives 4.5 → 5, and -3 dp gives -4.5
		// → -4.
		return Math.round(dp * scale);
	}
}

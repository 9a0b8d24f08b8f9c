package com.pelvinor.util;

import android.content.Context;

public class MainUtils {

	/**
	 * dp 转 px
	 */
	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}

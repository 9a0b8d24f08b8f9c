package kankan.wheel.widget;

import android.content.Context;

public class MainUtils {

	/** Converts a length in dp to pixels for the context's screen density. */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * scale);
	}
}

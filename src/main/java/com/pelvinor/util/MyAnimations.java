/*
 * Supplies a rotation animation whose pivot is the view's own center, at 0.5 of its width and
 * height.
 */
package com.pelvinor.util;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class MyAnimations {

	/**
	 * 绕自身中心旋转, 结束后保持终点角度
	 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// Without fillAfter, the view would jump back to fromDegrees when the animation ends.
		rotate.setFillAfter(true);
		return rotate;
	}
}

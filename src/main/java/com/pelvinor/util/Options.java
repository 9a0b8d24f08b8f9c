/*
 * Supplies Universal Image Loader display options for the welcome and ad images.
 */
package com.pelvinor.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * ImageLoader 的显示参数
 */
public class Options {

	/**
	 * 欢迎页/广告页图片
	 */
	public static DisplayImageOptions getWelcomOptions() {
		// Caching in memory and on disk lets repeated shows skip the download; RGB_565 stores two
		// bytes per pixel instead of four, but has no transparency.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}

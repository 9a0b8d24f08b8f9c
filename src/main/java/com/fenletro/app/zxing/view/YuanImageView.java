/*
 * Draws the image clipped to a circle over a slightly larger white disc, giving a round picture
 * with a thin white ring. The clip path is built once from the measured size on the first draw and
 * reused after that. onDraw paints the ring, saves the canvas, clips to the circle, fills white,
 * lets ImageView draw the image inside the clip, then restores the canvas.
 */
package com.fenletro.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YuanImageView extends ImageView {
	Paint paint;
	public PaintFlagsDrawFilter mPaintFlagsDrawFilter;
	Path path;

	public YuanImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	public YuanImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public YuanImageView(Context context) {
		super(context);
		init();
	}

	public void init() {
		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);// 抗锯齿  
		paint = new Paint();

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Subtracting 3 leaves room for the ring. For a 103x103 view, w = h = 100, so the clip
		// circle has centre (50,50) and radius 50.
		float h = getMeasuredHeight() - 3;
		float w = getMeasuredWidth() - 3;
		// The path is cached, so a size change after the first draw still uses the first circle.
		if (path == null) {
			path = new Path();
			path.addCircle(w / 2, h / 2, (float) Math.min(w / 2, h / 2.0),
					Path.Direction.CCW);
			path.close();
		}
		// With the example sizes, the ring has radius 51.5, so 1.5 px of white shows outside the
		// clipped image.
		canvas.drawCircle(w / 2, h / 2, Math.min(w / 2, h / 2) + 1.5f, paint);
		// The save count is recorded before save, so restoreToCount clears both the save and the
		// clip.
		int saveCount = canvas.getSaveCount();
		canvas.save();

		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		// The circle is intersected with the current clip; it is undone by the restoreToCount
		// below.
		canvas.clipPath(path);
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		canvas.drawColor(Color.WHITE);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);

	}
}

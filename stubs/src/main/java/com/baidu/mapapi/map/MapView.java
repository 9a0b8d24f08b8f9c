// Stand-in for the Baidu Map SDK's MapView (not the real SDK): a plain FrameLayout that layouts can
// hold. It owns one BaiduMap and shows that map's InfoWindow view as a child; no tiles are drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap mMap;
	private boolean mShowZoomControls = true;
	private View mInfoWindowView;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEFEBE3);
		mMap = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mShowZoomControls = show;
	}

	public boolean isZoomControlsShown() {
		return mShowZoomControls;
	}

	/**
	 * Empty here, while the SDK's MapView resumes and pauses its map drawing.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		setInfoWindowView(null);
	}

	void setInfoWindowView(View view) {
		if (mInfoWindowView != null) {
			removeView(mInfoWindowView);
		}
		mInfoWindowView = view;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}
}

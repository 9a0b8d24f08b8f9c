/*
 * A vertical pair of + and - buttons that steps a Baidu map's zoom and disables whichever button
 * would pass the map's zoom limits. setMapView must run first, because clicks before it are
 * ignored. Each click then re-reads the zoom to refresh both buttons.
 */
package com.example.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.pelvinor36.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

/**
 * 地图缩放控件：放大、缩小两个按钮，代替 MapView 自带的缩放控件。
 * 到达最大（最小）级别时放大（缩小）按钮不可用。
 */
public class ZoomControlsView extends LinearLayout implements View.OnClickListener {

	private Button btnZoomIn;
	private Button btnZoomOut;
	private BaiduMap baiduMap;

	public ZoomControlsView(Context context) {
		this(context, null);
	}

	/**
	 * The buttons are created in code with fixed ids, zoom-in placed above zoom-out.
	 */
	public ZoomControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		btnZoomIn = new Button(context);
		btnZoomIn.setId(R.id.btn_zoom_in);
		btnZoomIn.setText("+");
		btnZoomIn.setOnClickListener(this);
		btnZoomOut = new Button(context);
		btnZoomOut.setId(R.id.btn_zoom_out);
		btnZoomOut.setText("-");
		btnZoomOut.setOnClickListener(this);
		addView(btnZoomIn);
		addView(btnZoomOut);
	}

	public void setMapView(MapView mapView) {
		baiduMap = mapView.getMap();
		refreshZoomButtonStatus();
	}

	@Override
	public void onClick(View v) {
		if (baiduMap == null) {
			return;
		}
		if (v == btnZoomIn) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
		} else if (v == btnZoomOut) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
		}
		// The zoom is re-read right after the update is requested, so the enabled states follow
		// each step.
		refreshZoomButtonStatus();
	}

	private void refreshZoomButtonStatus() {
		// Strict comparisons: at the maximum, + turns off; at the minimum, - turns off; between
		// the limits both stay enabled.
		float zoom = baiduMap.getMapStatus().zoom;
		btnZoomIn.setEnabled(zoom < baiduMap.getMaxZoomLevel());
		btnZoomOut.setEnabled(zoom > baiduMap.getMinZoomLevel());
	}
}

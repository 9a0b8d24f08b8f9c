/*
 * Builds a plain screen in code that shows the start and end points received as serialized
 * BNaviPoint extras and the straight-line distance between them, plus a button that finishes the
 * activity. If either point is missing, it shows only a no-route message.
 */
package com.pelvinor.ui.near;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;

/**
 * 导航页面：显示百度导航交给的起点和终点（configParams 原样作为 extras 传入）。
 */
public class BNavigatorActivity extends Activity {
	private TextView tv_start;
	private TextView tv_end;
	private TextView tv_distance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 dp to pixels and truncates the result: at density 1.5 this is 24 px, and at
		// 2.625 it is 42.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("导航");
		title.setTextSize(20);
		root.addView(title);

		tv_start = new TextView(this);
		tv_end = new TextView(this);
		tv_distance = new TextView(this);
		root.addView(tv_start);
		root.addView(tv_end);
		root.addView(tv_distance);

		Button btn_exit = new Button(this);
		btn_exit.setText("退出导航");
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(btn_exit);
		setContentView(root);

		BNaviPoint start = (BNaviPoint) getIntent().getSerializableExtra(BaiduNaviManager.KEY_START_POINT);
		BNaviPoint end = (BNaviPoint) getIntent().getSerializableExtra(BaiduNaviManager.KEY_END_POINT);
		// Returns before the distance step, leaving the end and distance labels empty.
		if (start == null || end == null) {
			tv_start.setText("没有路线");
			return;
		}
		tv_start.setText("起点：" + pointText(start));
		tv_end.setText("终点：" + pointText(end));
		float[] results = new float[1];
		// distanceBetween writes the distance in metres into results[0], which is then rounded to
		// whole metres for display.
		Location.distanceBetween(start.getLatitude(), start.getLongitude(), end.getLatitude(),
				end.getLongitude(), results);
		tv_distance.setText("直线距离约" + Math.round(results[0]) + "米");
	}

	private String pointText(BNaviPoint point) {
		// Longitude is listed before latitude.
		return "经度 " + point.getLongitude() + "，纬度 " + point.getLatitude();
	}
}

/*
 * Shows a target location on a Baidu map and offers navigation to it. The address and the target's
 * lat and lng arrive as string extras, while the camera centers on the coordinates held in
 * ImqActivity.meLat and meLng. A marker and an info window with the address mark the target, and
 * tapping the window's right part launches Baidu navigation from the ImqActivity position to the
 * target. The activity forwards its lifecycle callbacks to the MapView.
 */
package com.pelvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pelvinor36.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.ui.near.BNavigatorActivity;

public class PostionMeActivity extends BaseActivity{
	private Button btn_back;	
	private TextView tv_title;	
	private String addrStr;
	private String lat;
	private String lng;
	@Override
	protected int layoutId() {
		return R.layout.position_me;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {
		// lat and lng must be decimal strings: addOverlay and doNav parse them with
		// Double.parseDouble, which throws if either extra is missing or malformed.
		addrStr=getIntent().getStringExtra("addrStr");
		lat=getIntent().getStringExtra("lat");
		lng=getIntent().getStringExtra("lng");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("位置");

		map_view = (MapView) findViewById(R.id.map_view);
		// 不显示地图上的缩放控件
		map_view.showZoomControls(false);

		// 百度地图对象
		mBaiduMap = map_view.getMap();

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);
		mBaiduMap.setMapStatus(msu);

		LatLng cenpt = new LatLng(ImqActivity.meLat, ImqActivity.meLng);

		// Centers on the ImqActivity position at zoom 17; applied after the zoom-20 update above,
		// so 17 is the level shown at start.
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17f)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);

		mBaiduMap.setMapStatus(mMapStatusUpdate);

		addOverlay();
	}

	// 添加覆盖物
	private void addOverlay() {
		// The marker sits at the target from the intent, not at the map center, so it can start
		// off screen when the two points are far apart.
		LatLng point = new LatLng(Double.parseDouble(lat),
				Double.parseDouble(lng));
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.tab_neighbor_weizhi);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap)
				.visible(true);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);

		View nav_tip = LayoutInflater.from(PostionMeActivity.this).inflate(
				R.layout.nav_tip, null);
		TextView left = (TextView) nav_tip.findViewById(R.id.left);
		left.setText(addrStr);
		LinearLayout right = (LinearLayout) nav_tip.findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doNav();
			}
		});

		InfoWindow mInfoWindow = new InfoWindow(nav_tip, point, -47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	private void doNav() {
		goLBS(ImqActivity.meLat, ImqActivity.meLng, Double
				.parseDouble(lat), Double.parseDouble(lng));
	}

	/**
	 * Checks the navigation engine first; if it is not ready the user only sees a toast and no
	 * route is computed.
	 */
	private void goLBS(double startlat, double startlng, double endlat,
			double endlng) {
		
		boolean isInitSuccess = BaiduNaviManager.getInstance()
				.checkEngineStatus(getApplicationContext());
		if (isInitSuccess) {
			Log.i("GAO", "引擎初始化成功");
			// 起终点坐标
			BNaviPoint startPoint = new BNaviPoint(startlng, startlat, "",
					BNaviPoint.CoordinateType.GCJ02);
			// As for the start point, longitude is passed before latitude, and both points are
			// declared in GCJ02 coordinates.
			BNaviPoint endPoint = new BNaviPoint(endlng, endlat, "",
					BNaviPoint.CoordinateType.GCJ02);

			BaiduNaviManager.getInstance().launchNavigator(this, // 上下文
					startPoint, // 起点（必填）
					endPoint, // 终点（必填）
					2, // 算路方式
					true, // 真实导航
					1, // 显示TTS
					new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听

						// The SDK hands over its configuration Bundle, which is passed whole to
						// BNavigatorActivity to show the route.
						@Override
						public void onJumpToNavigator(Bundle configParams) {
							Intent intent = new Intent(PostionMeActivity.this,
									BNavigatorActivity.class);
							intent.putExtras(configParams);
							startActivity(intent);
						}

						@Override
						public void onJumpToDownloader() {
						}
					});
		} else {
			Log.i("GAO", "引擎初始化失败");
			Toast.makeText(this, "地图出现错误", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Assigned in initUI and used by the lifecycle callbacks below.
	 */
	private MapView map_view;
	private BaiduMap mBaiduMap;
	
	@Override
	protected void userCall() {
		
	}

	/**
	 * The MapView must follow the activity lifecycle, so resume, pause and destroy are each
	 * forwarded to it after the base class call.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		map_view.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		map_view.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		map_view.onDestroy();
	}

}

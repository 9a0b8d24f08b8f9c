/*
 * Shows one shop, passed in the launching intent, on a Baidu map, locates the device and offers
 * turn-by-turn navigation from the device to the shop. goToMapActivity packs a ShopAddrModel into
 * the intent. initData parses the shop's coordinates, sets up the map and location client through
 * initBaiduMap, then draws the shop marker in showNearShops. The location listener stops the
 * client after each fix and overwrites mCurrLat and mCurrLng with the device position, so these
 * fields hold the shop point until the first fix and the device point afterwards. Tapping the shop
 * marker opens an info window whose navigation icon calls go, which routes from mCurrLat/mCurrLng
 * to the shop through goLBS.
 */
package com.android.pelvinor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pelvinor.model.PositionBean;
import com.android.pelvinor.model.ShopAddrModel;
import com.android.pelvinor36.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.example.map.view.ZoomControlsView;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.ui.near.BNavigatorActivity;
import com.pelvinor.util.UiUtil;

import java.util.HashMap;
import java.util.Map;

public class MapActivity extends BaseActivity {

	public static final String SHOP_ADDR_INFO = "_Shop_Addr_Info";

	ImageView iv_left;
	
	TextView tv_title;
	
	private BaiduMap mBaiduMap;
	
	private MapView map_view;
		
	private ZoomControlsView zcvZoom;

	/**
	 * Holds the shop coordinates as parsed in initData. Unlike mCurrLat and mCurrLng, a location
	 * fix never replaces them, so the marker listener always centres on and routes to the shop.
	 */
	private PositionBean modelInfo;

	private ImageButton btn_request;

	// 百度地图
	LocationClient mLocClient;
	public MyLocationListener mMyLocationListener;

	/**
	 * Route start and centre for the locate button. They are set to the shop latitude and
	 * longitude in initData, then replaced by each device fix in MyLocationListener.
	 */
	double mCurrLat;
	double mCurrLng;
	/**
	 * Cleared by the first fix, so only that fix pans the map and adds the my-position marker.
	 * Later fixes from requestLocation only update the current coordinates.
	 */
	boolean isFirstLoc = true;
	private Toast mToast;

	/**
	 * Maps a shop vid string to its marker drawable. A vid that is not present falls back to the
	 * default dibiao icon in showNearShops.
	 */
	private Map<String, Integer> shopLogo = new HashMap<String, Integer>();//商户logo图标
	
	ShopAddrModel mAddrModel;
	
		
	private boolean isRequest = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_request:
		 	// requestLocation only asks for a fix, and the result arrives later in
		 	// MyLocationListener. The centre built below therefore uses whatever mCurrLat and
		 	// mCurrLng hold now (the shop point before any fix, otherwise the last fix), shown at
		 	// zoom 17.
		 	requestLocation();

			LatLng cenpt = new LatLng(mCurrLat, mCurrLng);
			//定义地图状态
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(cenpt)
					.zoom(17)
					.build();
			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			//改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			break;
		}

	}
	
	@Override
	protected int layoutId() {
		return  R.layout.activity_map;
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
			// The extra must be present and hold latitude and longitude strings that parse as
			// numbers. parseDouble throws NumberFormatException on non-numeric text, and a null
			// model or string throws NullPointerException.
			mAddrModel = (ShopAddrModel)intent.getSerializableExtra(SHOP_ADDR_INFO);

			modelInfo = new PositionBean();
			mCurrLat = Double.parseDouble(mAddrModel.getLatitude());
			mCurrLng = Double.parseDouble(mAddrModel.getLongitude());

			modelInfo.setLatitude(mCurrLat);
			modelInfo.setLongitude(mCurrLng);

			// initBaiduMap centres on the shop position set above and assigns mBaiduMap, which
			// showNearShops draws on.
			initBaiduMap();
			showNearShops(mCurrLat,mCurrLng);
		}
	}

	@Override
	protected void initUI() {
		initShopLogoMap();
		iv_left = findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);

		btn_request = findViewById(R.id.btn_request);
		btn_request.setOnClickListener(this);

		// initBaiduMap reads map_view, so this lookup has to happen before initData reaches it.
		map_view = findViewById(R.id.map_view);
	}
	
	@Override
	protected void userCall() {
	}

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
		// 退出时停止定位，销毁地图
		mLocClient.stop();
		map_view.onDestroy();
		// Nulling the view makes MyLocationListener drop fixes that arrive after destruction,
		// since it returns early when map_view is null.
		map_view = null;
	}


	/**
	 * 显示商户logo
	 */
	private void initShopLogoMap() {
		shopLogo.put("1", R.drawable.ic_1);
		shopLogo.put("21", R.drawable.ic_21);
		shopLogo.put("23", R.drawable.ic_23);
		shopLogo.put("44", R.drawable.ic_44);
		shopLogo.put("54", R.drawable.ic_54);
		shopLogo.put("69", R.drawable.ic_69);
		shopLogo.put("76", R.drawable.ic_76);
		shopLogo.put("87", R.drawable.ic_87);

		shopLogo.put("105", R.drawable.ic_105);
		shopLogo.put("124", R.drawable.ic_124);
		shopLogo.put("125", R.drawable.ic_125);
	}
	/**
	 * [显示附近商户]
	 * @param latitude
	 * @param Longitude
	 */
	public void showNearShops(double latitude,double Longitude) {

		LatLng ll = new LatLng(latitude, Longitude);
		//构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.dibiao);

		String vid = mAddrModel.getVid();

		// Without a matching vid, the default marker bitmap built above is kept.
		if(shopLogo.containsKey(vid)){
			int resourceId = shopLogo.get(vid);
			bitmap = BitmapDescriptorFactory
					.fromResource(resourceId);
		}

		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(ll).icon(bitmap)
				.title("商户的位置").visible(true);

		final Marker marker = (Marker) (mBaiduMap.addOverlay(option));
		Bundle bundle = new Bundle();
		marker.setExtraInfo(bundle);

		// 给marker添加点击事件
		mBaiduMap.setOnMarkerClickListener(markListener);

		// 给地图设置点击事件
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng ll) {
				// 隐藏信息窗口
				mBaiduMap.hideInfoWindow();
			}

			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
		});
	}


	/**
	 * 监听marker点击事件
	 */
	BaiduMap.OnMarkerClickListener markListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Every marker click lands here, the shop marker and the my-position marker alike. It
			// always recentres on the shop at zoom 15 and shows the shop's name and address. Any
			// exception while building the window is caught and ignored, and the click is still
			// reported as handled.
			try {
				LatLng ll = new LatLng(modelInfo.getLatitude(),
						modelInfo.getLongitude());
				// 定义地图状态
				MapStatus mMapStatus = new MapStatus.Builder().target(ll)
						.zoom(15).build();
				// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				// 改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);

				// 弹出信息窗口
				View marksView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.newbaidu_overlay, null);
				marksView.getBackground().setAlpha(450);

				TextView gs = (TextView) marksView.findViewById(R.id.new_gs);
				TextView gs1 = (TextView) marksView.findViewById(R.id.new_gs1);

				ImageView go = (ImageView) marksView
						.findViewById(R.id.new__verti);

				// The target is copied into finals for the click callback. go pairs it with
				// mCurrLat and mCurrLng as read at tap time, so a fix received after the window
				// opened still sets the route start.
				final double lat = modelInfo.getLatitude();
				final double lng = modelInfo.getLongitude();
				go.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						go(lat, lng);
					}
				});

				gs.setText(mAddrModel.getSname());
				gs1.setText(mAddrModel.getAddress());

				// 添加信息窗口
				final InfoWindow iWindow = new InfoWindow(marksView, ll,
						UiUtil.dip2px(115f));
				mBaiduMap.showInfoWindow(iWindow);
			} catch (Exception e) {
			}
			return true;
		}
	};

	/**
	 * 导航事件调用
	 */
	public void go(double lat, double lng) {
		// The start is whatever the current-position fields hold when the icon is tapped. For
		// example, before any fix both start and end are the shop point; after a fix at 31.2,
		// 121.5 the start becomes that fix.
		goLBS(mCurrLat, mCurrLng, lat, lng);
	}


	// 路径规划
	public void goLBS(double startlat, double startlng, double endlat,
					  double endlng) {

		// 检查引擎初始化状态
		boolean isInitSuccess = BaiduNaviManager.getInstance().checkEngineStatus(
				getApplicationContext());

		// Routing needs the navigation engine to report ready. Otherwise the result is only a log
		// line and a short error toast.
		if (isInitSuccess) {
			Log.i("GAO","引擎初始化成功");
			// Longitude is passed before latitude here, the reverse of this method's parameter
			// order. BD09LL matches the bd09ll coordinate type requested from the location client.
			BNaviPoint startPoint = new BNaviPoint(startlng, startlat, "",
					BNaviPoint.CoordinateType.BD09LL);
			BNaviPoint endPoint = new BNaviPoint(endlng, endlat, "",
					BNaviPoint.CoordinateType.BD09LL);
			BaiduNaviManager
					.getInstance()
					.launchNavigator(
							this, // 启动导航
							startPoint, // 起点
							endPoint, // 终点
							2, // 算路方式
							true, // 真实导航
							1,
							new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听
								@Override
								public void onJumpToNavigator(Bundle configParams) {
									// Once the SDK has prepared the route, it hands over a
									// configuration bundle, which is forwarded as extras to
									// BNavigatorActivity.
									Intent intent = new Intent(
											getApplicationContext(),
											BNavigatorActivity.class);
									intent.putExtras(configParams);
									startActivity(intent);
								}

								@Override
								public void onJumpToDownloader() {

								}
							});
		} else {
			Log.i("GAO","引擎初始化失败");
			Toast.makeText(getApplicationContext(), "地图出现错误", Toast.LENGTH_SHORT).show();
		}

	}

	private void initBaiduMap() {
		map_view.showZoomControls(false);

		mBaiduMap = map_view.getMap();

		// 设置地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20);
		// This zoom-20 update is replaced by the status set below, so the map opens centred on the
		// shop at zoom 10.
		mBaiduMap.setMapStatus(msu);

		LatLng cenpt = new LatLng(mCurrLat, mCurrLng);
		//定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()
				.target(cenpt)
				.zoom(10)
				.build();
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		//改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		// 是否显示定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 初始化定位客户端
		mLocClient = new LocationClient(mContext);

		// Each fix is delivered to MyLocationListener, which stops the client after handling it.
		mMyLocationListener = new MyLocationListener();
		mLocClient.registerLocationListener(mMyLocationListener);

		LocationClientOption option = new LocationClientOption();
		// 打开GPS
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置扫描间隔，单位是毫秒 当<1000(1s)时，定时定位无效
		option.setScanSpan(2000);
		// With a 2000 ms span the client would keep producing fixes, but the listener stops it
		// after the first one.
		mLocClient.setLocOption(option);

		mLocClient.start();

		// The built-in zoom controls are hidden above, and this custom control drives map_view
		// instead.
		zcvZoom = (ZoomControlsView) findViewById(R.id.zcv_zoom);
		zcvZoom.setMapView(map_view);

	}

	/**
	 * 地图上添加我的当前位置的图标
	 */
	public void markPosition(LatLng ll) {

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.tab_neighbor_weizhi);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(ll).icon(bitmap)
				.title("我的位置").visible(true);
		// Each call adds another marker. The listener calls this only on the first fix, guarded by
		// isFirstLoc.
		mBaiduMap.addOverlay(option);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || map_view == null)
				return;
			if (location != null) {
				Log.i("Yanzi", "location success");

				// Stopping after one fix turns the periodic scan into a single reading;
				// requestLocation starts the client again for the next one.
				mLocClient.stop();
				// 此处设置开发者获取到的方向信息，顺时针0-360
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				final LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());

				// From here on, go and the locate button use the device position instead of the
				// shop point.
				mCurrLat = location.getLatitude();
				mCurrLng = location.getLongitude();

				if (isFirstLoc) {
					isFirstLoc = false;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);

					markPosition(ll);// 我的位置
				}

				// 关闭定位图层
				mBaiduMap.setMyLocationEnabled(false);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 跳转到地图页面
	 * @param activity 从那个页面跳转过来的
	 * @param addr 商户地址信息
	 */
	public static void goToMapActivity(Activity activity, ShopAddrModel addr) {
		// The address travels as a serializable extra, which initData reads back under
		// SHOP_ADDR_INFO.
		Intent intent = new Intent(activity, MapActivity.class);
		intent.putExtra(SHOP_ADDR_INFO, addr);
		activity.startActivity(intent);
	}

	/**
	 * 发起定位请求
	 */
	public void requestLocation() {
		isRequest = true;
		// 打开定位更新的来源，关闭之后就无法再收到定位回调，重新通过start调用打开
		mLocClient.start();
		// When the client reports started, a toast is shown and a one-off request is made. The fix
		// arrives asynchronously in MyLocationListener.
		if (mLocClient != null && mLocClient.isStarted()) {
			// 重新打开定位更新的来源，开启了之后才能收到定位回调
			mLocClient.start();
			// 提示正在定位
			showToast("正在定位......");
			mLocClient.requestLocation();
			} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
	}

	
	public static Bitmap getBitmapFromView(View view) {
		// Measuring with UNSPECIFIED lets the view take its natural size, and laying it out at
		// that size gives the drawing cache real dimensions. The returned bitmap is the view's own
		// drawing cache.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	private void showToast(String msg) {
		// One Toast is kept and its text replaced, so repeated locate presses update the shown
		// message instead of creating a new toast each time.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
}

/*
 * Shows nearby merchants on a map around the device's position and lets the user open a merchant's
 * page, phone it, or start navigation to it. onCreate sets up the map and starts a location
 * client; each fix the listener accepts stops the client, stores the position in meLat/meLng and
 * calls locateNearShop. That method fetches merchant positions over HTTP and hands them to
 * showNearShops, which adds one marker per merchant with its PositionBean stored in the marker's
 * extras. markListener reads that bean back to build an info window whose views call link, call
 * and go. go uses the stored own position as the start point, so navigation relies on a fix having
 * arrived first.
 */
package com.pelvinor.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.baidu.nplatform.comapi.map.MapController;
import com.example.map.view.ZoomControlsView;
import com.pelvinor.application.MyApplication;
import com.pelvinor.base.ParentActivity;
import com.pelvinor.bean.PositionBean;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.near.BNavigatorActivity;
import com.pelvinor.util.JsonParser;
import com.pelvinor.util.LogUtil;
import com.pelvinor.util.MD5;
import com.pelvinor.util.UiUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.volley.StringRequestGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NearActivity extends ParentActivity {
	private static final String LTAG = NearActivity.class.getSimpleName();
	private MapView map_view;
	private Button back;
	private TextView tv_title;
	private TextView tv_msg_num;
	private Button btn_right_top;
	private ImageButton btn_request;
	private ZoomControlsView zcvZoom;

	private BaiduMap mBaiduMap;
	/**
	 * Last received position in bd09ll degrees. Both stay 0.0 until the first fix, and the
	 * re-centre button and go read them as they are.
	 */
	private double meLat;
	private double meLng;

	private Toast mToast;

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Only the first fix animates the camera and adds the own-position marker. Later fixes, after
	 * onResume or requestLocation restart the client, skip that step.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private boolean isRequest = false;// 是否手动触发请求定位

	// 控制地图的操作
	private MapController mMapController = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near);
		initShopLogoMap();
		// initUI assigns map_view, so it must run before map_view is used on the next lines.
		initUI();
		// 隐藏ZoomControls
		map_view.showZoomControls(false);
		mBaiduMap = map_view.getMap();
		// 地图比例尺级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);
		// The status set a few lines below replaces this one, so the map opens at zoom 17 on the
		// fixed centre point.
		mBaiduMap.setMapStatus(msu);
		// 设定中心点坐标
		LatLng cenpt = new LatLng(30.30000, 120.20000);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		// Registered before start() so the first fix is not missed.
		mMyLocationListener = new MyLocationListener();
		// 注册定位监听
		mLocClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 2000 ms while running, but the listener stops the client on every
		// fix it accepts.
		option.setScanSpan(2000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		zcvZoom = (ZoomControlsView) findViewById(R.id.zcv_zoom);
		// The custom zoom view drives map_view, which hides its built-in controls above.
		zcvZoom.setMapView(map_view);

	}

	/**
	 * Maps a merchant's v_img code, as a string, to a bundled marker icon. Codes not in the map,
	 * including null, fall back to the default icon in markPosition(PositionBean).
	 */
	private Map<String, Integer> shopLogo = new HashMap<String, Integer>();

	/**
	 * Fills 11 entries. It runs first in onCreate, before any fix or merchant list can arrive.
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

	// 定位监听函数
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || map_view == null) {
				return;
			}
			Log.i("Yanzi", "location success");
			// Stopping here means each start() results in one processed position. onResume and
			// requestLocation start the client again.
			mLocClient.stop();
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			meLat = location.getLatitude();
			meLng = location.getLongitude();

			// After this flag is cleared, later fixes only update the location data and fetch
			// merchants again.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				// 标记我的位置
				markPosition(ll);
			}
			// Disables the location layer that onCreate enabled. On the first fix the marker added
			// above still shows the own position.
			mBaiduMap.setMyLocationEnabled(false);
			// 请求附近商家的位置
			locateNearShop(ll);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnu_back:
			finish();
			break;
		case R.id.btn_request:
			// requestLocation only starts an asynchronous fix, so the re-centre below uses the
			// previous meLat/meLng. Before any fix that is (0, 0).
			requestLocation();
			// 定义地图状态
			LatLng cenpt = new LatLng(meLat, meLng);
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17).build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			// 改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			break;

		default:
			break;
		}
	}

	/**
	 * 调用百度的LBS导航模块
	 */
	public void goLBS(double startlat, double startlng, double endlat, double endlng) {
		boolean isInitSuccess = BaiduNaviManager.getInstance().checkEngineStatus(getApplicationContext());
		// BNaviPoint takes longitude before latitude, which is why the points below are built in
		// (lng, lat) order.
		if (isInitSuccess) {
			Log.i("GAO", "引擎初始化成功");
			/* 构造起始结点 */
			BNaviPoint startPoint = new BNaviPoint(startlng, startlat, "", BNaviPoint.CoordinateType.BD09LL);
			/* 构造终点 */
			BNaviPoint endPoint = new BNaviPoint(endlng, endlat, "", BNaviPoint.CoordinateType.BD09LL);
			BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint, 2, true, 1,
					new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听

						@Override
						public void onJumpToNavigator(Bundle configParams) {
							// The SDK's config bundle is passed unchanged as extras to
							// BNavigatorActivity.
							Intent intent = new Intent(NearActivity.this, BNavigatorActivity.class);
							intent.putExtras(configParams);
							startActivity(intent);
						}

						@Override
						public void onJumpToDownloader() {
						}
					});
		} else {
			Log.i("GAO", "引擎初始化失败");
			// If the navigation engine is not ready, the user only sees a short toast and no
			// navigation starts.
			Toast.makeText(this, "地图出现错误", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void initUI() {
		// The back button and the request button both send clicks to this activity's onClick.
		back = (Button) findViewById(R.id.btnu_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		map_view = (MapView) findViewById(R.id.map_view);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_msg_num = (TextView) findViewById(R.id.tv_msg_num);
		btn_right_top = (Button) findViewById(R.id.btn_right_top);
		btn_request = (ImageButton) findViewById(R.id.btn_request);
		btn_request.setOnClickListener(this);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getResources().getString(R.string.near));
		tv_msg_num.setVisibility(View.GONE);
		btn_right_top.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Yanzi", "onPause enter...");
		// Location stops while paused so no fixes arrive in the background. onResume restarts it,
		// and the new fix fetches the merchant list again.
		map_view.onPause();
		mLocClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		map_view.onResume();
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		map_view.onDestroy();
	}

	private void locateNearShop(LatLng ll) {
		// Coordinates are sent as decimal strings produced by String.valueOf.
		String longitude = String.valueOf(ll.longitude);
		String latitude = String.valueOf(ll.latitude);

		long expiretime = System.currentTimeMillis() + 150;
		String expires = Long.toString(expiretime);
		MD5.getMD5String(Constant.token + expires);
		// 获取附近商家列表
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("longitude", longitude);
		params.put("latitude", latitude);

		String url = UrlParser.getCompleteUrl("http://shop.example/Api/merchantMapLists?", params);
		StringRequestGet request = new StringRequestGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("Yanzi", "loadNearShop---response = " + response);
				// The raw response is also written to disk through LogUtil before it is parsed.
				LogUtil.saveStringToDisk(response, "response.txt");

				try {
					// If parsing throws a JSONException, it is logged and no markers are added.
					ArrayList<PositionBean> positionInfo = JsonParser.paraseNearShopPosition(response);
					showNearShops(positionInfo);
				} catch (JSONException e) {
					Log.i("Yanzi", "onResponse, exception------" + e.toString());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		MyApplication.getInstance();
		// The request goes on the shared Volley queue held by MyApplication.
		MyApplication.getRequestQueue().add(request);

	}

	/**
	 * A null list does nothing and registers no listeners. An empty list registers both listeners
	 * without adding markers. A tap on an empty part of the map closes any open info window.
	 */
	public void showNearShops(ArrayList<PositionBean> positionInfo) {
		Log.i("Yanzi", "showNearShops----------");
		if (positionInfo != null) {
			for (PositionBean position : positionInfo) {
				markPosition(position);
			}
			// 设置标记点击的监听
			mBaiduMap.setOnMarkerClickListener(markListener);
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public boolean onMapPoiClick(MapPoi arg0) {
					return false;
				}

				@Override
				public void onMapClick(LatLng ll) {
					mBaiduMap.hideInfoWindow();
				}
			});
		}
	}

	/**
	 * Reads the PositionBean that markPosition(PositionBean) stored under "bean". A marker without
	 * that bean, such as the own-position marker, ends in a NullPointerException that the catch
	 * below swallows, so no window opens.
	 */
	BaiduMap.OnMarkerClickListener markListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			try {
				PositionBean model = (PositionBean) marker.getExtraInfo().get("bean");
				LatLng ll = new LatLng(model.getLatitude(), model.getLongitude());
				// Centres on the tapped merchant at zoom 15 before the window opens.
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(15).build());
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				// Inflated with no parent because InfoWindow holds the view itself.
				View baiduOverlay = LayoutInflater.from(NearActivity.this).inflate(R.layout.baidu_overlay, null);
				baiduOverlay.getBackground().setAlpha(450);

				TextView gs = (TextView) baiduOverlay.findViewById(R.id.gs);
				ImageView iv_hui = (ImageView) baiduOverlay.findViewById(R.id.activity_hui);
				ImageView iv_jiuan = (ImageView) baiduOverlay.findViewById(R.id.activity_jiuan);
				LinearLayout content = (LinearLayout) baiduOverlay.findViewById(R.id.content);
				LinearLayout conten = (LinearLayout) baiduOverlay.findViewById(R.id.conten);
				TextView call = (TextView) baiduOverlay.findViewById(R.id.call);
				TextView go = (TextView) baiduOverlay.findViewById(R.id.go);
				// 地址单行显示，超出部分省略
				go.setEllipsize(TextUtils.TruncateAt.END);
				go.setSingleLine(true);
				String activity = model.getActivity();
				// These locals are final so the click handlers below each act on this merchant's
				// values.
				final String voucher = model.getVoucher();
				final String linkUrl = model.getLinkurl();
				final String tel = model.getMservete();
				final double lat = model.getLatitude();
				final double lng = model.getLongitude();
				// Both content areas open the merchant's link page.
				conten.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						link(linkUrl);
					}
				});
				content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						link(linkUrl);
					}
				});
				call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						call(tel);
					}
				});

				go.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						go(lat, lng);
					}
				});
				Log.i("Yanzi", "activity = " + activity);
				// Null, empty or "0" gives the grey badge. Any other string gives the coloured
				// one.
				if (TextUtils.isEmpty(activity) || TextUtils.equals(activity, "0")) {
					iv_hui.setBackgroundResource(R.drawable.hui_gray);
				} else if (activity == null || activity.equals(0)) {

				} else {
					iv_hui.setBackgroundResource(R.drawable.hui);
				}
				Log.i("Yanzi", "voucher = " + voucher);
				// Same rule as the activity badge: null, empty or "0" gives the grey voucher
				// badge.
				if (TextUtils.isEmpty(voucher) || TextUtils.equals(voucher, "0")) {
					iv_jiuan.setBackgroundResource(R.drawable.juan_gray);
				} else if (voucher == null || voucher.equals(0)) {

				} else {
					iv_jiuan.setBackgroundResource(R.drawable.juan);
				}
				gs.setText(model.getMnickname());
				go.setText(model.getSaddress());
				call.setText(model.getMservete());

				// Anchored at the merchant's position and raised by 155 dp, converted to pixels,
				// so the window sits above the marker icon.
				InfoWindow iWindow = new InfoWindow(baiduOverlay, ll, UiUtil.dip2px(155));
				mBaiduMap.showInfoWindow(iWindow);
			} catch (Exception e) {

			}
			// Returning true consumes the tap, even when building the window failed.
			return true;
		}
	};

	/**
	 * 标记商户的点
	 * */
	public void markPosition(PositionBean position) {
		// Each merchant gets the default dibiao icon unless its v_img matches a key in shopLogo.
		LatLng ll = new LatLng(position.getLatitude(), position.getLongitude());
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.dibiao);

		String v_img = position.getV_img();
		if (shopLogo.containsKey(v_img)) {
			int resourceId = shopLogo.get(v_img);
			bitmap = BitmapDescriptorFactory.fromResource(resourceId);
		}

		OverlayOptions option = new MarkerOptions().position(ll).icon(bitmap).title("商户的位置").visible(true);

		Marker marker = (Marker) mBaiduMap.addOverlay(option);
		Bundle bundle = new Bundle();
		// The bean must be Serializable to go into the Bundle. markListener retrieves it under the
		// same "bean" key.
		bundle.putSerializable("bean", position);
		marker.setExtraInfo(bundle);
	}

	/**
	 * 标记我的位置点
	 * */
	public void markPosition(LatLng ll) {
		// No extras are set on this marker, so tapping it opens no info window.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.tab_neighbor_weizhi);
		OverlayOptions option = new MarkerOptions().position(ll).icon(bitmap).title("我的位置").visible(true);

		mBaiduMap.addOverlay(option);
	}

	public void link(String linkUrl) {
		// NewMyWebViewActivity receives the merchant URL in the "LINK" extra.
		Intent intent = new Intent(this, NewMyWebViewActivity.class);
		intent.putExtra("LINK", linkUrl);
		startActivity(intent);
	}

	/**
	 * Shows a confirm dialog with the number. OK fires ACTION_CALL, which dials at once and needs
	 * the CALL_PHONE permission on Android.
	 */
	public void call(final String tel) {
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView phone_call = (TextView) dialogView.findViewById(R.id.phone_call);
		TextView ok = (TextView) dialogView.findViewById(R.id.ok);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		phone_call.setText(tel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel));
				// 启动
				startActivity(phoneIntent);
			}
		});

	}

	public void go(double lat, double lng) {
		// The start point is the last stored fix, so before any fix navigation starts from (0, 0).
		goLBS(meLat, meLng, lat, lng);
	}

	// 提示信息
	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the current one instead of queueing
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Restarts the client so the listener handles another fix. Because isFirstLoc is already
	 * false, that fix updates meLat/meLng and fetches merchants again without moving the camera.
	 */
	public void requestLocation() {
		isRequest = true;
		mLocClient.start();
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.start();
			showToast("正在定位......");
			mLocClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
	}

	/**
	 * Measures with UNSPECIFIED so the view takes its natural size, lays it out at the origin, and
	 * returns its drawing cache. The returned bitmap is the view's own cache.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// 获取view的绘图缓存
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}
}

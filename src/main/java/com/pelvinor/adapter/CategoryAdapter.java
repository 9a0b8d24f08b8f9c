/*
 * Builds the list rows for a list of CategoryBean items and starts a device location fix as soon
 * as the adapter is constructed. Each row shows an avatar, name, distance, address and title, and
 * wires three tap targets: the url row opens a web page with the user token appended, the phoen
 * image asks for confirmation before dialing, and the dingwei row launches turn-by-turn
 * navigation. The location listener writes the address parts into static fields and the
 * coordinates into meLat and meLng, then stops the client after the first non-null fix. Navigation
 * uses those coordinates as its start point, so it depends on a fix having already arrived.
 */
package com.pelvinor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pelvinor36.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BNaviPoint.CoordinateType;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.BaiduNaviManager.OnStartNavigationListener;
import com.pelvinor.bean.CategoryBean;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.NewMyWebViewActivity;
import com.pelvinor.ui.near.BNavigatorActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CategoryBean> categoryData;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private BaiduMap mBaiduMap;
	private MapView map_view;
	private Activity mActivity;
	private Context mContext;
	/**
	 * These address parts are static, so every adapter instance shares them and they are
	 * overwritten by whichever listener receives a fix last.
	 */
	public static String province = "";// 省、直辖市
	public static String city = "";// 市
	public static String area = "";// 区、县
	public static String street = "";// 街
	public static String detailAddr = "";// 详细地址

	LocationClient mLocClient;
	public MyLocationListener mMyLocationListener;
	boolean isFirstLoc = true;
	/**
	 * Both stay 0.0 until onReceiveLocation runs, and go uses them as the navigation start point.
	 */
	private double meLat;
	private double meLng;

	public CategoryAdapter(Activity activity, Context context,
			List<CategoryBean> categoryData) {

		this.context = context;
		this.categoryData = categoryData;
		this.inflater = LayoutInflater.from(context);
		// Avatars are cached in memory and on disk, rotated by their EXIF data, and drawn with
		// corners rounded to a radius of 15.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(15)).build();

		// 附近
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		mLocClient = new LocationClient(mActivity.getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setIsNeedAddress(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// The client would report every 2000 ms, but the listener stops it after the first
		// non-null result, so polling only repeats while results are null.
		option.setScanSpan(2000);

		mLocClient.setLocOption(option);
		// Locating begins here, before any row is bound, which gives the fix time to arrive before
		// a dingwei tap.
		mLocClient.start();
	}

	@Override
	public int getCount() {
		// The row count follows the list passed to the constructor, which is kept by reference, so
		// changes to that list show only after the adapter is notified.
		return categoryData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only once per recycled row and then kept in the tag; a
		// reused row gets its holder back and has its text and listeners replaced below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.category_item, null);
			viewHolder.url = (RelativeLayout) convertView
					.findViewById(R.id.url);
			viewHolder.dingwei = (RelativeLayout) convertView.findViewById(R.id.dingwei);
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.phoen = (ImageView) convertView.findViewById(R.id.phoen);
			viewHolder.snameo = (TextView) convertView.findViewById(R.id.snameo);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.distance);

			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.brief = (TextView) convertView.findViewById(R.id.brief);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// These values are read at bind time and captured by the listeners, so each listener keeps
		// acting on the row it was bound with until the view is bound again.
		final String lat = categoryData.get(position).getLat();
		final String lng = categoryData.get(position).getLng();
		final String phone = categoryData.get(position).getTel();
		String prefix = "http://img.example";
		// The image URL is the fixed prefix followed by the bean's avatar value.
		imageLoader.displayImage(prefix
				+ categoryData.get(position).getAvatar(), viewHolder.avatar,
				options);
		viewHolder.snameo.setText(categoryData.get(position).getSname());
		viewHolder.distance.setText(categoryData.get(position).getDistance());
		viewHolder.title.setText(categoryData.get(position).getAddress());
		viewHolder.brief.setText(categoryData.get(position).getTitle());
		viewHolder.url.setTag(categoryData.get(position).getUrl());

		viewHolder.url.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The token is read when the row is tapped, not at bind time; for example, a url
				// ending in /item with token abc opens /item/utoken/abc.
				goToNewMyWebViewActivity(categoryData.get(position).getUrl()
						+ "/utoken/" + Constant.mUToken);
			}
		});

		viewHolder.phoen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				call(phone);
			}

		});

		viewHolder.dingwei.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both strings must be numeric: parseDouble throws NumberFormatException for other
				// text and NullPointerException for null.
				go(Double.parseDouble(lat), Double.parseDouble(lng));
			}

		});

		return convertView;
	}

	public void go(double lat, double lng) {
		// The start is the stored device fix, which is still 0,0 if no location has arrived yet.
		goLBS(meLat, meLng, lat, lng);
	}

	public void goLBS(double startlat, double startlng, double endlat,
			double endlng) {
		// Navigation is attempted only when the engine reports itself ready; otherwise the user
		// sees a toast and nothing is launched.
		boolean isInitSuccess = BaiduNaviManager.getInstance()
				.checkEngineStatus(mActivity.getApplicationContext());
		if (isInitSuccess) {
			Log.i("GAO", "引擎初始化成功");
			// 2.创建起点算路节点
			BNaviPoint startPoint = new BNaviPoint(startlng, startlat, "",
					CoordinateType.BD09LL);
			// 3.创建终点算路节点
			BNaviPoint endPoint = new BNaviPoint(endlng, endlat, "",
					CoordinateType.BD09LL);
			// 4.发起算路
			BaiduNaviManager
					.getInstance()
					.launchNavigator(mActivity, startPoint, endPoint, 2, true,
							1,
							new OnStartNavigationListener() {

								@Override
								public void onJumpToNavigator(Bundle configParams) {
									// The SDK's configuration bundle is passed unchanged to
									// BNavigatorActivity as intent extras.
									Intent intent = new Intent(mActivity,
											BNavigatorActivity.class);
									intent.putExtras(configParams);
									mActivity.startActivity(intent);

								}

								@Override
								public void onJumpToDownloader() {
								}
							});
		} else {
			Log.i("GAO", "引擎初始化失败");
			Toast.makeText(mActivity, "地图出现错误", Toast.LENGTH_SHORT).show();
		}

	}

	class ViewHolder {
		private RelativeLayout url, dingwei;
		private ImageView avatar, phoen;
		private TextView sname, snameo, distance;
		private TextView title, brief;
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is ignored and the client keeps running, so a later callback can still
			// supply the fix.
			if (location != null) {
				province = location.getProvince();// 省、直辖市
				city = location.getCity();// 市
				area = location.getDistrict();// 区、县
				street = location.getStreet();// 街
				detailAddr = location.getAddrStr();// 详细地址
				// Stopping here freezes the coordinates at this first fix for as long as the
				// adapter lives.
				mLocClient.stop();
				meLat = location.getLatitude();
				meLng = location.getLongitude();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
	
	public void call(String phone) {
		// The dialog shows the number, Cancel dismisses it, and OK sends ACTION_CALL, which places
		// the call directly without the system dialer asking again.
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.confirm_dialog, null);
		final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView phone_call = (TextView) dialogView.findViewById(R.id.phone_call);
		TextView ok = (TextView) dialogView.findViewById(R.id.ok);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		phone_call.setText(phone);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + phone));
				mActivity.startActivity(phoneIntent);
			}
		});
	}

	private void goToNewMyWebViewActivity(String link) {
		// The target activity receives the full link under the extra key LINK.
		Intent intent = new Intent(mActivity, NewMyWebViewActivity.class);
		intent.putExtra("LINK", link);
		mActivity.startActivity(intent);
	}
}

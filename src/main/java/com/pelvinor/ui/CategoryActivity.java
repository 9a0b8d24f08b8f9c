/*
 * Shows a list of shops that can be narrowed by distance, category, sort order and one more
 * filter. The list comes from a remote API through Volley, and Gson parses the replies. initData
 * fetches the option lists behind the four header popups. Picking an option stores its value in a
 * shared field and reloads page one through loadListData. The list first loads when the Baidu
 * location client reports a position, and pull-to-refresh then reloads or appends pages, with
 * pageNum holding the next page to ask for.
 */
package com.pelvinor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinor.adapter.CategoryAdapter;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.bean.CategoryBean;
import com.pelvinor.bean.DistanceBean;
import com.pelvinor.bean.VocationBean;
import com.pelvinor.volley.StringRequestGet;
import com.pelvinor.volley.StringRequestPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements OnItemClickListener{

	private RelativeLayout include_rl_right;
	private LinearLayout head_near, head_ms, head_sort, head_filter;	// 附近、美食、排序、其他所有按钮
	private TextView head_near_text, head_ms_text, head_sort_text, head_filter_text;	//附近、美食、排序、其他所有文本
	
	private PullToRefreshListView cateListView;
	/**
	 * Backing list shared with categoryAdapter. The loaders clear or add to it in place and then
	 * call notifyDataSetChanged, so it must stay the same list object the adapter was given.
	 */
	private List<CategoryBean> categoryData;
	private CategoryAdapter categoryAdapter;
	private boolean isShowProgressing = true;
	
	/**
	 * Holds whichever header popup was opened last; option rows and the popup backdrop close it
	 * through this field.
	 */
	private PopupWindow mPopWin;

	
	/**
	 * Option lists filled by initData from the filter API. Each entry's name is shown as a row and
	 * its val becomes the matching request parameter. They stay empty until that reply arrives, so
	 * a popup opened earlier shows no rows.
	 */
	private List<DistanceBean> distanceList = new ArrayList<DistanceBean>();
	private List<DistanceBean> sortList = new ArrayList<DistanceBean>();
	private List<DistanceBean> filterList = new ArrayList<DistanceBean>();
	private List<VocationBean> vocationList = new ArrayList<VocationBean>();
	
	/**
	 * Current filter values, sent by both loaders; they stay empty strings until the user picks an
	 * option, except sort, which starts as all.
	 */
	private String distance = "";
	private String sort = "all";
	private String filter = "";
	private String vocation = "";
	private String lng = "";
	private String lat = "";
	/**
	 * Index into vocationList of the highlighted left-column group, paired with the TextView
	 * showing it. Both outlive a single popup, so the category popup reopens on the same group.
	 */
	private int msLeftPos = 0;
	private TextView msLeftTextView;
	/**
	 * Next page for loadMoreData to request. A reload resets it to 2 because the reload itself
	 * returned the first page; for example, after a reload the first pull-up sends page=2 and a
	 * successful reply moves it to 3.
	 */
	public int pageNum = 2;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.head_near:
				headNearDialog();	// 选择目标距离
				break;
			case R.id.head_ms:	// 选择所有美食或者具体目标
				headMsDialog();
				break;
			case R.id.head_sort:	// 排序
				headSortDialog();
				break;
			case R.id.head_filter:
				headFilter();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the sort popup with one row per sortList entry. Each row's listener captures that
	 * entry's name and val, so a tap shows the name in the header, sets sort, reloads page one and
	 * then closes the popup.
	 */
	private void headSortDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.sort_dialog, null);
		LinearLayout sortContainer = (LinearLayout) view.findViewById(R.id.sortContainer);
		for(int i = 0; i < sortList.size(); i++) {
			View distince_item = inflater.inflate(R.layout.distince_item, null);
			final TextView name = (TextView) distince_item.findViewById(R.id.name);
			final String txt = sortList.get(i).getName();
			final String val = sortList.get(i).getVal();
			name.setText(txt);
			sortContainer.addView(distince_item);
			name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					head_sort_text.setText(txt);
					sort = val;
					loadListData();
					if(mPopWin != null && mPopWin.isShowing()) {
						mPopWin.dismiss();
					}
				}});
		}
		
		// The popup covers the area below the header; each call replaces mPopWin, and only the
		// newest window can be dismissed through it.
		mPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.investpop_bg));
		mPopWin.setAnimationStyle(R.style.popupWindowAnimation);
		mPopWin.showAsDropDown(head_sort, 5, 1);
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.update();
		mPopWin.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}});
	    // Taps on the popup's root view that no option row handles close the popup, acting as a
	    // tap-outside backdrop.
	    view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(mPopWin!=null&&mPopWin.isShowing()) { mPopWin.dismiss();} }});
	}

	/**
	 * Same pattern as the sort popup, but built over filterList; it writes the filter field and
	 * the filter header text.
	 */
	private void headFilter() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.filter_list, null);
		LinearLayout filterContainer = (LinearLayout) view.findViewById(R.id.filter);
		for(int i = 0; i < filterList.size(); i++) {
			View distince_item = inflater.inflate(R.layout.distince_item, null);
			final TextView name = (TextView) distince_item.findViewById(R.id.name);
			final String txt = filterList.get(i).getName();
			final String val = filterList.get(i).getVal();
			name.setText(txt);
			
			filterContainer.addView(distince_item);
			name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					head_filter_text.setText(txt);
					filter = val;
					loadListData();
					if(mPopWin != null && mPopWin.isShowing()) {
						mPopWin.dismiss();
					}
				}});
		}
		
		mPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.investpop_bg));
		mPopWin.setAnimationStyle(R.style.popupWindowAnimation);
		mPopWin.showAsDropDown(head_filter, 5, 1);
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.update();
		mPopWin.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}});
	    view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(mPopWin!=null&&mPopWin.isShowing()) { mPopWin.dismiss();} }});
		
	}

	/**
	 * Builds a two-column category popup: the left column lists the vocationList groups, and the
	 * right column lists the children of the selected group. Picking a child sets vocation and
	 * reloads page one.
	 */
	private void headMsDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.ms_dialog, null);
		LinearLayout left = (LinearLayout) view.findViewById(R.id.left);
		LinearLayout right = (LinearLayout) view.findViewById(R.id.right);
		for(int i = 0; i < vocationList.size(); i++) {
			final VocationBean item = vocationList.get(i);
			final int pos = i;
			final View leftItem = inflater.inflate(R.layout.ms_left_item, null);
			final TextView name = (TextView) leftItem.findViewById(R.id.name);
			
			// Only the remembered group gets the white highlight while rows are built; the other
			// titles keep the background from ms_left_item.
			if(i==msLeftPos) {
				msLeftTextView = name;
				name.setBackgroundColor(getResources().getColor(R.color.white));
			}
			
			name.setText(vocationList.get(i).getV_title());
			left.addView(leftItem);
			
			leftItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching groups moves the white highlight from the old title to this one
					// and updates both remembered fields. Re-tapping the current group skips this
					// and only rebuilds the right column.
					if(pos!=msLeftPos) {
						name.setBackgroundColor(getResources().getColor(R.color.white));
						msLeftTextView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
						msLeftTextView = name;
						msLeftPos = pos;
					}
					
					// The right column is cleared first so the previous group's children aren't
					// left stacked above the new ones.
					right.removeAllViews();
					
					// 获取所有相关内容视图
					List<VocationBean> child = item.getChild();
					// An empty child list leaves the right column blank; the group title itself
					// sets no filter value.
					for(int i = 0; i < child.size(); i++) {
						View s_item = inflater.inflate(R.layout.distince_item, null);
						TextView s_name = (TextView) s_item.findViewById(R.id.name);
						final String txt = child.get(i).getV_title();
						final String val = child.get(i).getV_id();
						s_name.setText(txt);
						right.addView(s_item);
						s_name.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								head_ms_text.setText(txt);
								vocation = val;
								loadListData();
								if(mPopWin != null && mPopWin.isShowing()) {
									mPopWin.dismiss();
								}
							}});
						
					}
				}});
			
		}
		
		// 筛选数据未加载时列表为空
		if(msLeftPos < vocationList.size()) {
			((View) msLeftTextView.getParent()).performClick();
		}
		
		// The popup is created after the simulated click above, so it already shows the selected
		// group's children when it appears.
		mPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.investpop_bg));
		mPopWin.setAnimationStyle(R.style.popupWindowAnimation);
		mPopWin.showAsDropDown(head_ms, 5, 1);
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.update();
		mPopWin.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}});
	    view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(mPopWin!=null&&mPopWin.isShowing()) { mPopWin.dismiss();} }});
	}

	/**
	 * Distance popup, built the same way over distanceList; a pick sets distance and the near
	 * header text.
	 */
	private void headNearDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.distance_dialog, null);
		LinearLayout distanceContainer = (LinearLayout) view.findViewById(R.id.distanceContainer);
		for(int i = 0; i < distanceList.size(); i++) {
			View distince_item = inflater.inflate(R.layout.distince_item, null);
			final TextView name = (TextView) distince_item.findViewById(R.id.name);
			final String txt = distanceList.get(i).getName();
			final String val = distanceList.get(i).getVal();
			name.setText(txt);
			distanceContainer.addView(distince_item);
			name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					head_near_text.setText(txt);
					distance = val;
					loadListData();
					if(mPopWin != null && mPopWin.isShowing()) {
						mPopWin.dismiss();
					}
				}});
		}
		mPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.investpop_bg));
		mPopWin.setAnimationStyle(R.style.popupWindowAnimation);
		mPopWin.showAsDropDown(head_near, 5, 1);
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.update();
		mPopWin.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}});
	    view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(mPopWin!=null&&mPopWin.isShowing()) { mPopWin.dismiss(); } }});
		
	}

	@Override
	protected int layoutId() {
		return R.layout.category_activity;
	}

	@Override
	protected void initData() {
		StringRequestGet request = new StringRequestGet("http://shop.example/Api/shop_filter", new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("FilterLog", "response = " + response);
				try {
					JSONObject obj = new JSONObject(response);
					JSONArray distanceArr = obj.getJSONArray("distance");
					Gson gson = new Gson();
					// Each list is cleared before refilling, so a repeated reply replaces options
					// instead of duplicating them. A missing key throws JSONException, which is
					// only printed. Lists parsed before that key are already refilled, and the
					// rest keep their previous contents.
					distanceList.clear();
					for(int i = 0; i < distanceArr.length(); i++) {
						distanceList.add(gson.fromJson(distanceArr.get(i).toString(), DistanceBean.class));
					}
					
					JSONArray sortArr = obj.getJSONArray("sort");
					sortList.clear();
					for(int i = 0; i < sortArr.length(); i++) {
						sortList.add(gson.fromJson(sortArr.get(i).toString(), DistanceBean.class));
					}
					
					JSONArray filterArr = obj.getJSONArray("filter");
					filterList.clear();
					for(int i = 0; i < filterArr.length(); i++) {
						filterList.add(gson.fromJson(filterArr.get(i).toString(), DistanceBean.class));
					}
					
					JSONArray vocationArr = obj.getJSONArray("vocation");
					vocationList.clear();
					for(int i = 0; i < vocationArr.length(); i++) {
						vocationList.add(gson.fromJson(vocationArr.get(i).toString(), VocationBean.class));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request only logs, leaving the option lists as they were.
				Log.i("FilterLog", "error = " + error.getMessage());
			}
		});
		
		getRequestQueue().add(request);
	}
	
	/**
	 * Reloads the first page with the current filters and location. On success it replaces
	 * categoryData and resets pageNum.
	 */
	private void loadListData() {
		Map<String, String> params = new HashMap<String, String>();
		// These locals read the coordinate fields, not the lng and lat String fields. Before the
		// first fix the Doubles are null, and String.valueOf then yields the text null.
		String lng = String.valueOf(longitude);
		String lat = String.valueOf(latitude);
		params.put("distance", distance);
		params.put("sort", sort);
		params.put("filter", filter);
		params.put("vocation", vocation);
		params.put("lng", lng);
		params.put("lat", lat);
		
		// isShowProgressing is never changed here, so every load shows the loading dialog and
		// every reply or error closes it.
		if(isShowProgressing) {
			showLoading();
		}
		
		StringRequestPost request = new StringRequestPost("http://shop.example/Api/shop_circle", params, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("ListLog", "response = " + response);
				if(isShowProgressing) {
					destroyDialog();
				}
				// The pull header is closed on both success and error, so a pull-started load
				// never leaves the list stuck in its refreshing state.
				if(cateListView.isRefreshing()) {
					cateListView.onRefreshComplete();
				}
				
				try {
					JSONObject obj = new JSONObject(response);
					JSONArray arr = obj.getJSONArray("result");
					// Old rows are cleared only after the reply has parsed and its result array
					// was found; a reply that fails there leaves the previous rows shown.
					categoryData.clear();
					Gson gson = new Gson();
					for(int i = 0; i < arr.length(); i++) {
						CategoryBean vo = gson.fromJson(arr.get(i).toString(), CategoryBean.class);
						categoryData.add(vo);
					}
					pageNum = 2;
					// The adapter holds categoryData itself, so this notification is what redraws
					// the list.
					categoryAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("ListLog", "error = " + error.getMessage());
				if(isShowProgressing) {
					destroyDialog();
				}
				if(cateListView.isRefreshing()) {
					cateListView.onRefreshComplete();
				}
			}
		});
		
		getRequestQueue().add(request);
	}
	
	/**
	 * Fetches the page named by pageNum with the same filters and appends its rows. The page
	 * number is the only parameter that differs from loadListData.
	 */
	private void loadMoreData() {
		Map<String, String> params = new HashMap<String, String>();
		String lng = String.valueOf(longitude);
		String lat = String.valueOf(latitude);
		params.put("distance", distance);
		params.put("sort", sort);
		params.put("filter", filter);
		params.put("vocation", vocation);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("page", pageNum + "");
		
		if(isShowProgressing) {
			showLoading();
		}
		
		StringRequestPost request = new StringRequestPost("http://shop.example/Api/shop_circle", params, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("ListLog", "response = " + response);
				if(isShowProgressing) {
					destroyDialog();
				}
				if(cateListView.isRefreshing()) {
					cateListView.onRefreshComplete();
				}
				
				try {
					JSONObject obj = new JSONObject(response);
					JSONArray arr = obj.getJSONArray("result");
					Gson gson = new Gson();
					for(int i = 0; i < arr.length(); i++) {
						CategoryBean vo = gson.fromJson(arr.get(i).toString(), CategoryBean.class);
						categoryData.add(vo);
					}
					// Advanced only after a parsed reply, even one with an empty result array. An
					// error reply leaves it unchanged, so the next pull-up asks for the same page
					// again.
					pageNum ++;
					categoryAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("ListLog", "error = " + error.getMessage());
				if(isShowProgressing) {
					destroyDialog();
				}
				if(cateListView.isRefreshing()) {
					cateListView.onRefreshComplete();
				}
			}
		});
		
		getRequestQueue().add(request);
	}

	@Override
	protected void initUI() {
		include_rl_right = (RelativeLayout) findViewById(R.id.include_rl_right);
		head_near = (LinearLayout) findViewById(R.id.head_near);
		head_ms = (LinearLayout) findViewById(R.id.head_ms);
		head_sort = (LinearLayout) findViewById(R.id.head_sort);
		head_filter = (LinearLayout) findViewById(R.id.head_filter);
		
		head_near.setOnClickListener(this);
		head_ms.setOnClickListener(this);
		head_sort.setOnClickListener(this);
		head_filter.setOnClickListener(this);
		include_rl_right.setOnClickListener(this);
		
		head_near_text = (TextView) findViewById(R.id.head_near_text);
		head_ms_text = (TextView) findViewById(R.id.head_ms_text);
		head_sort_text = (TextView) findViewById(R.id.head_sort_text);
		head_filter_text = (TextView) findViewById(R.id.head_filter_text);
		
		cateListView = (PullToRefreshListView) findViewById(R.id.cateListView);
		categoryData = new ArrayList<CategoryBean>();
		// The adapter receives this activity as well as a context, along with the shared
		// categoryData list.
		categoryAdapter = new CategoryAdapter(this, mContext, categoryData);
		cateListView.setAdapter(categoryAdapter);
		cateListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { }});
		
		cateListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadListData();
			}});
		
		// With the two-callback listener, pulling down reloads page one and pulling up appends the
		// next page.
		cateListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadListData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreData();
			} });
		
		// BOTH enables pull-down and pull-up together; without it only one of the two callbacks
		// above would fire.
		cateListView.setMode(Mode.BOTH);
		
		// This listener replaces the activity as the click handler for include_rl_right and opens
		// NearActivity.
		include_rl_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryActivity.this, NearActivity.class);
				startActivity(intent);
			}});
		
		String serviceName = Context.LOCATION_SERVICE;
		LocationManager locationManager = (LocationManager) getSystemService(serviceName);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String locProvider = locationManager.getBestProvider(criteria, true);
		if(locProvider != null) {
			locationManager.getLastKnownLocation(locProvider);
		}
		
		// The listener is registered before start so that the first fix is delivered to it.
		mLocClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mMyLocationListener=new MyLocationListener();
		mLocClient.registerLocationListener(mMyLocationListener);    //注册监听函数
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);    // 打开GPS
		option.setIsNeedAddress(true); //返回地址信息
		option.setCoorType("bd09ll"); //坐标类型
		// Asks for a fix every 2000 ms; the listener stops the client after the first non-null
		// location.
		option.setScanSpan(2000);    // 发起定位的频率
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void userCall() {}
	/**
	 * Shows a confirm dialog with the given number. Cancel dismisses it, and OK starts an
	 * android.intent.action.CALL intent with a tel: URI built from the same number.
	 */
	public void call(final String phone) {
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView phone_call = (TextView)dialogView.findViewById(R.id.phone_call);
		TextView ok = (TextView)dialogView.findViewById(R.id.ok);
		TextView cancel = (TextView)dialogView.findViewById(R.id.cancel);
		phone_call.setText(phone);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + phone));
				startActivity(phoneIntent);
			}});
	}
	
	/**
	 * Location client and its listener, kept as fields so the listener can stop the client after
	 * the first fix.
	 */
	LocationClient mLocClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Coordinates from the latest fix; they stay null until the listener first receives a
	 * location.
	 */
	private Double latitude;
	private Double longitude;
	// baidu地图监听定位函数
	public class MyLocationListener implements BDLocationListener {
		public void onReceivePoi(BDLocation poiLocation) { }
		/**
		 * A null location is ignored, so the client keeps polling every 2000 ms until a real fix
		 * arrives. A fix stores the address parts in the static fields and records the
		 * coordinates.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// 省份
				province = location.getProvince();
				// 城市 
				city = location.getCity();
				// 区 
				area = location.getDistrict();
				// 街道 
				street = location.getStreet();
				detailAddr = location.getAddrStr();
				// Stopping before the load means one fix gives exactly one automatic load. Later
				// reloads reuse these coordinates instead of fresh ones.
				mLocClient.stop();
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				
				// This call makes the first list load depend on a location fix; until then the
				// list stays empty unless the user pulls or picks a filter.
				loadListData();
			}
		}
	}
	/**
	 * Address parts of the latest fix, written by MyLocationListener. They are static, so they are
	 * shared by every instance of this activity, and they stay empty strings until a fix arrives.
	 */
	public static String province = "";
	public static String city = "";
	public static String area = "";
	public static String street = "";
	public static String detailAddr = "";

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
}

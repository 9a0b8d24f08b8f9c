/*
 * Collects a new delivery address from form fields, lets the user pick province, city and district
 * from three linked wheels in a bottom popup, and posts the result as a form to a
 * receiving-address endpoint. Tapping the area row hides the keyboard and opens the popup.
 * Scrolling the province wheel refills the city wheel, which in turn refills the district wheel;
 * the current province and city names are kept in shared fields that setAreaVal reads on confirm.
 * Saving checks five fields in order, and an "ok" errcode returns result code 2 and closes the
 * screen. The Volley queue is built on the first save and stopped in onDestroy.
 */
package com.pelvinor.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pelvinor36.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.StringUtils;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import com.pelvinor.util.MainUtils;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends LoadActivity implements View.OnClickListener{

	private ImageView left ;
	private TextView right ;
	private EditText userName ;
	private EditText userPhone ;
	private EditText detailAddress ;
	private EditText areaCode ;
	private TextView areaText ;
	private RelativeLayout selectArea ;
	private View m_sel ;
	private View m_nor ;
	private PopupWindow popupWindow ;
	/**
	 * Sent as the defaults parameter; the m_sel and m_nor views toggle it and always show opposite
	 * visibility.
	 */
	private int defaultAddressState = 1 ;			//1表示默认送货地址  0 表示非默认送货地址
	private WheelView province=null;
	private WheelView city=null;
	private WheelView area=null;
	
	/**
	 * Stays null until the first save, which is why onDestroy checks it before stopping.
	 */
	private RequestQueue mRequestQueue = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address);
		
		initUI() ;
		// Fills the province name array and the city and district maps that doPop and the wheel
		// listeners read, before any tap can open the popup.
		initProvinceDatas() ;
	}

	private void initUI() {
		selectArea = (RelativeLayout) findViewById(R.id.selectArea) ;
		selectArea.setOnClickListener(this) ;
		areaText = (TextView) findViewById(R.id.areaText);
		
		left = (ImageView) findViewById(R.id.left) ;
		left.setOnClickListener(this) ;
		right = (TextView) findViewById(R.id.right) ;
		right.setOnClickListener(this) ;
		userName = (EditText) findViewById(R.id.userName) ;
		userPhone = (EditText) findViewById(R.id.userPhone) ;
		detailAddress = (EditText) findViewById(R.id.detailAddress) ;
		areaCode = (EditText) findViewById(R.id.areaCode) ;
		
		
		m_sel = findViewById(R.id.m_sel) ;
		m_nor = findViewById(R.id.m_nor) ;
		m_sel.setOnClickListener(this);
		m_nor.setOnClickListener(this);
	}
	
	/**
	 * Creates the queue from the application context on the first call and reuses it for every
	 * later save.
	 */
	protected final RequestQueue getRequestQueue() {
	    if (mRequestQueue == null) {
	        Context applicationContext = getApplicationContext();
	        if (applicationContext != null) {
	            mRequestQueue = Volley.newRequestQueue(applicationContext);
	        }
	    }

	    return mRequestQueue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.left :
		finish() ;
		break ;
	case R.id.right :
		doSave() ;
		break ;
	case R.id.selectArea :
		// The soft keyboard is closed before the popup opens at the bottom of the screen.
		hideSoft() ;
		doPop(v) ;
		break ;
	case R.id.m_sel:
		// m_sel visible means default (1); tapping it switches to non-default (0), and tapping
		// m_nor does the reverse.
		m_sel.setVisibility(View.GONE) ;
		m_nor.setVisibility(View.VISIBLE) ;
		defaultAddressState = 0 ;
		break ;
	case R.id.m_nor:
		m_sel.setVisibility(View.VISIBLE) ;
		m_nor.setVisibility(View.GONE) ;
		defaultAddressState = 1 ;
		break ;
	default:
		break;
	}
	}
	
	private void doSave() {
		String userNameVal = userName.getText().toString() ;
		String userPhoneVal = userPhone.getText().toString() ;
		String detailAddressVal = detailAddress.getText().toString() ;
		String areaCodeVal = areaCode.getText().toString() ;
		String areaTextVal = areaText.getText().toString() ;
		// Checks run in field order and stop at the first empty one, so each tap shows at most one
		// toast. With the name filled and the phone empty, only the phone message appears and
		// nothing is sent. areaText is filled only by confirming the popup.
		if (StringUtils.isEmpty(userNameVal)) {
			Toast.makeText(this, "用户姓名不能为空", Toast.LENGTH_SHORT).show() ;
		}else if (StringUtils.isEmpty(userPhoneVal)) {
			Toast.makeText(this, "用户电话不能为空", Toast.LENGTH_SHORT).show() ;
		}else if (StringUtils.isEmpty(areaTextVal)) {
			Toast.makeText(this, "省市区不能为空", Toast.LENGTH_SHORT).show() ;
		}else if (StringUtils.isEmpty(detailAddressVal)) {
			Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show() ;
		}else if (StringUtils.isEmpty(areaCodeVal)) {
			Toast.makeText(this, "邮政编码不能为空", Toast.LENGTH_SHORT).show() ;
		}else {			//不为空则处理数据
			// The access token goes in the query string, while the user token travels in the form
			// body with the other fields.
			String url = String.format("https://api.example/Api/mobile_user_receiving?access_token=%s", Constant.mAcessToken);
			//构造参数列表
			Map<String,String> params = new HashMap<String,String>();
			params.put("utoken", Constant.mUToken);
			params.put("name", userNameVal);
			params.put("type", "add");
			params.put("phone", userPhoneVal);
			params.put("address", areaTextVal);
			params.put("maddress", detailAddressVal);
			params.put("zipcode", areaCodeVal);
			// The value is sent as the string "1" or "0".
			params.put("defaults", defaultAddressState+"");
			StringRequestPost request = new StringRequestPost(url, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// An empty body shows no toast and keeps the screen open. Any errcode
							// other than ok, or a body that is not JSON with an errcode, shows the
							// failure toast.
							if (!StringUtils.isEmpty(response)) {
								try {
									JSONObject json = new JSONObject(response) ;
									if (json.getString("errcode").equals("ok")) {
										Toast.makeText(NewAddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show() ;
										// Result code 2 tells the calling screen that a new
										// address was saved.
										NewAddressActivity.this.setResult(2) ;
										NewAddressActivity.this.finish() ;
									}else {
										Toast.makeText(NewAddressActivity.this, "保存失败", Toast.LENGTH_SHORT).show() ;
									}
								} catch (JSONException e) {
									Toast.makeText(NewAddressActivity.this, "保存失败", Toast.LENGTH_SHORT).show() ;
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.show(NewAddressActivity.this, "请求失败，" + error.getMessage());
						}
					});
			getRequestQueue().add(request);
		}
	}
	
	private void doPop(View v) {
		// The popup and its wheels are rebuilt on each open unless one is already showing, so the
		// wheels always start back at the first province.
		if (popupWindow == null || !popupWindow.isShowing()) {
			LayoutInflater layoutInflater = LayoutInflater.from(this) ;
			View  pop_item= layoutInflater.inflate(R.layout.pop_item, null) ;
			int height = MainUtils.Dp2Px(this, LayoutParams.WRAP_CONTENT) ;
			popupWindow = new PopupWindow(pop_item,LayoutParams.MATCH_PARENT, height) ;
			
			province= (WheelView) pop_item.findViewById(R.id.id_province);
			city = (WheelView) pop_item.findViewById(R.id.id_city);
			area = (WheelView) pop_item.findViewById(R.id.id_district);
			
			// Only the province and city wheels get listeners, because the district wheel's value
			// is read only on confirm.
			province.addScrollingListener(provinceScrollListener) ;
			city.addScrollingListener(cityScrollListener) ;
			
			// 设置适配器
			province.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
			province.setVisibleItems(7) ;
			city.setVisibleItems(7) ;
			area.setVisibleItems(7) ;
			// Seeds the city and district wheels from the first province, since the new province
			// wheel starts at item 0.
			updateCities(0);
			
			// 设置动画效果
			popupWindow.setAnimationStyle(R.style.AnimationFade_bottom);
			popupWindow.setOutsideTouchable(true) ;			// 设置点击外部时能够使其消失
			
			//进行显示
			BitmapDrawable background = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(background);
			popupWindow.showAtLocation(v,Gravity.BOTTOM | Gravity.NO_GRAVITY , 0, 0);
			// Dims the activity to half opacity. The dismiss listener restores full opacity
			// however the popup closes: cancel, confirm or an outside tap.
			backgroundAlpha(0.5f);
			TextView confirm = (TextView) pop_item.findViewById(R.id.confirm) ;
			TextView cancel = (TextView) pop_item.findViewById(R.id.cancel) ;
			
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The wheels are read before dismissing, so the chosen names reach areaText.
					setAreaVal() ;
					popupWindow.dismiss();
				}
			});
			
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
	}
	
	
	/**
	 * 获取当前省份，城市，区域数据，并进行显示
	 */
	private void setAreaVal() {
		// Joins the names with no separator, so province A, city B and district C give "ABC", and
		// an empty district entry adds nothing. The city and district lists are looked up by the
		// names last stored by updateCities and updateAreas.
		String provinceName = mProvinceDatas[province.getCurrentItem()] ;
		String[] cities = mCitisDatasMap.get(mCurrentProviceName) ;
		String cityName = cities == null ? "" : cities[city.getCurrentItem()] ;
		String[] areas = mDistrictDatasMap.get(mCurrentCityName) ;
		String areaName = areas == null ? "" : areas[area.getCurrentItem()] ;
		areaText.setText(provinceName + cityName + areaName) ;
	}
	
	// 选择监听器
	OnWheelScrollListener provinceScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Runs only when scrolling ends, so the city list is rebuilt once per scroll rather
			// than for each item passed.
			updateCities(wheel.getCurrentItem()) ;
		}
	};
	// 选择监听器
	OnWheelScrollListener cityScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {
			updateAreas(wheel.getCurrentItem());
		}
	};
	
	/**
	 * Reads the city wheel's position, records that city's name in mCurrentCityName, and loads its
	 * districts with the district wheel reset to the first entry. A province with no city list
	 * makes the name the empty string.
	 */
	private void updateAreas(int cur) {
		int cityIndex = city.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[cityIndex];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			// A single empty entry keeps the wheel non-empty when a city has no districts; setAreaVal
			// then adds nothing to the text for it.
			areas = new String[] { "" };
		}
		area.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		area.setCurrentItem(0);
	}

	/**
	 * Stores the selected province's name in mCurrentProviceName, which updateAreas and setAreaVal
	 * use to look up its cities. A province missing from the map gets a single empty city.
	 */
	private void updateCities(int cur) {
		int pCurrent = province.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		city.setCurrentItem(0);
		// Runs last so the district wheel follows the city that was just reset to item 0.
		updateAreas(0) ;
	}
	
	
	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha)
	{
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    // A value of 0.5 dims the whole activity window behind the popup, and 1 restores it.
	    lp.alpha = bgAlpha; //0.0-1.0
	    getWindow().setAttributes(lp);
	}
	
	
	private void hideSoft() {
		// peekDecorView returns null before the window has a view, and then nothing is hidden.
		View v = getWindow().peekDecorView();
		if (v != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}

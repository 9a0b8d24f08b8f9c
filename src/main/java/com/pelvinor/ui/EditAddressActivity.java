/*
 * Edits a saved delivery address passed in through the starting intent, prefilling each field and
 * the default-address toggle from that Address. Three linked wheels in a bottom popup pick
 * province, city and district, and confirming writes them into the area text. Saving checks the
 * fields, then posts an "edit" request through a Volley queue created on first use. A reply whose
 * errcode is "ok" sets result 1 and closes the screen. The wheels read the province list and the
 * city and district maps that the base class holds, which initProvinceDatas loads in onCreate
 * before the popup can open.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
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
import com.pelvinor.bean.Address;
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

public class EditAddressActivity extends LoadActivity implements
		View.OnClickListener {
	private ImageView left;
	private TextView right;
	/**
	 * Address being edited; its receivingid and userid identify the record in the save request.
	 */
	private Address item;

	private EditText userName, userPhone, detailAddress, areaCode;
	private TextView areaText;
	private RelativeLayout selectArea;
	private PopupWindow popupWindow;
	/**
	 * Exactly one of these is visible at a time: m_sel shown means state is 1, m_nor shown means
	 * state is 0.
	 */
	private View m_sel, m_nor;
	private WheelView province = null;
	private WheelView city = null;
	private WheelView area = null;
	/**
	 * Created by the first getRequestQueue call and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue = null;
	// 1 = default address, 0 = not default
	private int state = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_address);
		// The Address must be present in the "model" extra, because initUI reads it right away.
		item = (Address) getIntent().getSerializableExtra("model");
		initUI();
		// Loads the region lists that the popup wheels read.
		initProvinceDatas();
	}

	@SuppressLint("ResourceAsColor")
	private void initUI() {
		selectArea = (RelativeLayout) findViewById(R.id.selectArea);
		selectArea.setOnClickListener(this);
		areaText = (TextView) findViewById(R.id.areaText);
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		right = (TextView) findViewById(R.id.right);
		right.setOnClickListener(this);
		userName = (EditText) findViewById(R.id.userName);
		userPhone = (EditText) findViewById(R.id.userPhone);
		detailAddress = (EditText) findViewById(R.id.detailAddress);
		areaCode = (EditText) findViewById(R.id.areaCode);
		userName.setText(item.getName());
		userPhone.setText(item.getPhone());
		areaText.setText(item.getAddress());
		detailAddress.setText(item.getMaddress());
		areaCode.setText(item.getZipcode());

		m_sel = findViewById(R.id.m_sel);
		m_nor = findViewById(R.id.m_nor);
		m_sel.setOnClickListener(this);
		m_nor.setOnClickListener(this);
		// Only the string "1" selects the default view; any other value, such as "0", shows the
		// non-default view and sets state to 0.
		if (item.getDefaults().equals("1")) {
			state = 1;
			m_sel.setVisibility(View.VISIBLE);
			m_nor.setVisibility(View.GONE);
		} else {
			state = 0;
			m_sel.setVisibility(View.GONE);
			m_nor.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Builds the queue from the application context once and reuses it; it stays null only if that
	 * context is null.
	 */
	protected final RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// 获得全局对象Application
			Context applicationContext = getApplicationContext();
			// 判断是否存在
			if (applicationContext != null) {
				// 创建请求队列
				mRequestQueue = Volley.newRequestQueue(applicationContext);
			}
		}
		return mRequestQueue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			// Stops this activity's queue so its dispatchers do not outlive the screen.
			mRequestQueue.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();

			break;
		case R.id.right:
			doSave();
			break;
		case R.id.selectArea:
			hideSoft();
			doPop(v);
			break;
		// Tapping whichever view is shown switches to the other one and flips state to match.
		case R.id.m_sel:
			m_sel.setVisibility(View.GONE);
			m_nor.setVisibility(View.VISIBLE);
			state = 0;
			break;
		case R.id.m_nor:
			m_sel.setVisibility(View.VISIBLE);
			m_nor.setVisibility(View.GONE);
			state = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Checks name, phone, region, detail address and zip code in that order, shows a toast for the
	 * first empty one and stops there. With a name but no phone, only the phone message appears
	 * and nothing is sent. The region is the area text, which is prefilled from the Address, so
	 * choosing it again is not required.
	 */
	private void doSave() {
		String u_name = userName.getText().toString();
		String u_phone = userPhone.getText().toString();
		String u_address = detailAddress.getText().toString();
		String u_areaCode = areaCode.getText().toString();
		String address = areaText.getText().toString();
		if (StringUtils.isEmpty(u_name)) {
			Toast.makeText(this, "用户姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(u_phone)) {
			Toast.makeText(this, "用户电话不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(address)) {
			Toast.makeText(this, "省市区不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(u_address)) {
			Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(u_areaCode)) {
			Toast.makeText(this, "邮政编码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String url = String.format(
					"https://h.mallapi.example/Api/mobile_user_receiving?access_token=%s",
					Constant.mAcessToken);
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "edit");
			params.put("utoken", Constant.mUToken);
			params.put("receivingid", item.getReceivingid());
			params.put("userid", item.getUserid());
			params.put("name", u_name);
			params.put("phone", u_phone);
			params.put("address", address);
			params.put("maddress", u_address);
			params.put("zipcode", u_areaCode);
			// Sent as "1" or "0" from the current toggle.
			params.put("defaults", state + "");

			StringRequestPost req = new StringRequestPost(url, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// An empty reply shows no message and leaves the screen open.
							if (!StringUtils.isEmpty(response)) {
								try {
									JSONObject js = new JSONObject(response);
									String res = js.getString("errcode");
									if (res.equals("ok")) {
										Toast.makeText(EditAddressActivity.this,
												"保存成功", Toast.LENGTH_SHORT).show();
										// Result code 1 tells the calling screen that the address
										// was saved.
										EditAddressActivity.this.setResult(1);
										finish();
									} else
										Toast.makeText(EditAddressActivity.this,
												"保存失败", Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									Toast.makeText(EditAddressActivity.this,
											"保存失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.show(EditAddressActivity.this, "请求失败,"
									+ error.getMessage());

						}
					});
			getRequestQueue().add(req);
		}
	}

	/**
	 * Builds a new popup and new wheels whenever none is showing, so each opening starts at the
	 * first province. A tap while the popup is showing does nothing.
	 */
	private void doPop(View parent) {
		if (popupWindow == null || !popupWindow.isShowing()) {

			View pop_item = (View) LayoutInflater.from(this).inflate(
					R.layout.pop_item, null);

			popupWindow = new PopupWindow(pop_item, LayoutParams.MATCH_PARENT,
					MainUtils.Dp2Px(this,
							LayoutParams.WRAP_CONTENT));
			province = (WheelView) pop_item.findViewById(R.id.id_province);
			city = (WheelView) pop_item.findViewById(R.id.id_city);
			area = (WheelView) pop_item.findViewById(R.id.id_district);
			province.addScrollingListener(provinceScrollListener);
			city.addScrollingListener(cityScrollListener);
			province.setViewAdapter(new ArrayWheelAdapter<String>(this,
					mProvinceDatas));
			province.setVisibleItems(7);
			city.setVisibleItems(7);
			area.setVisibleItems(7);
			// Fills the city and district wheels for province index 0, so all three wheels match
			// when the popup opens.
			updateCities(0);

			popupWindow.setAnimationStyle(R.style.AnimationFade_bottom);
			popupWindow.setOutsideTouchable(true);
			// With a background set, touches outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// Dims the activity to half opacity. The dismiss listener restores full opacity
			// however the popup closes: cancel, confirm or an outside touch.
			backgroundAlpha(0.5f);
			TextView confirm = (TextView) pop_item.findViewById(R.id.confirm);
			TextView cancel = (TextView) pop_item.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					popupWindow.dismiss();

				}
			});
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setAreaVal();
					popupWindow.dismiss();

				}
			});
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {

					backgroundAlpha(1f);
				}
			});

		}
	}

	/**
	 * The province comes from the wheel index, while city and district use the names that
	 * updateCities and updateAreas last cached. A missing list gives an empty part, and the parts
	 * are joined with no separator, so a province with no cities yields only the province name.
	 */
	private void setAreaVal() {
		String provinceName = mProvinceDatas[province.getCurrentItem()];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		String cityName = cities == null ? "" : cities[city.getCurrentItem()];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		String areaName = areas == null ? "" : areas[area.getCurrentItem()];

		areaText.setText(provinceName + cityName + areaName);

	}

	/**
	 * When the province wheel stops, the city wheel is rebuilt, and that in turn rebuilds the
	 * district wheel.
	 */
	OnWheelScrollListener provinceScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			updateCities(wheel.getCurrentItem());
		}
	};

	OnWheelScrollListener cityScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			updateAreas(wheel.getCurrentItem());
		}
	};

	/**
	 * Reads the index from the city wheel itself and records that city name. A missing district
	 * list becomes one empty entry so the wheel is never empty. The wheel is then reset to the
	 * first district.
	 */
	private void updateAreas(int pCurrent) {
		int cityIndex = city.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[cityIndex];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		area.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		area.setCurrentItem(0);
	}

	/**
	 * Records the province at the wheel's current index and loads its cities, using one empty
	 * entry if the list is missing. It resets to the first city and then refreshes the districts
	 * for it.
	 */
	private void updateCities(int pCurrent) {
		int p = province.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[p];

		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}

		city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		city.setCurrentItem(0);
		updateAreas(0);
	}

	/**
	 * 0.5 dims the whole activity window behind the popup, and 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);

	}

	private void hideSoft() {
		// peekDecorView returns null if the window has no decor yet, and then there is no keyboard
		// to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}

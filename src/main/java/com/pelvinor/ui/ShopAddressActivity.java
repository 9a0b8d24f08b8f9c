/*
 * Lists the user's shipping addresses from a mall server and lets the user edit, delete or add
 * them, or pick one to return to a web page. initData reads an optional return link from the
 * intent. initUI binds the views, attaches the adapter to listAddress and starts loadInitData.
 * Network callbacks change listAddress and post message 1 to the handler, which toggles the empty
 * hint and redraws the list. Results from the edit and new-address screens post message 2, which
 * reloads the list. When a return link is set, the back button and item taps open
 * SecondLevelPageActivity with a link built from it and the user token, then close this screen.
 */
package com.pelvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.bean.Address;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.util.StringUtils;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAddressActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	LinearLayout newAddress;

	ImageView shouhu_left;

	private ListView addressList;

	private TextView top_edit, top_complete;

	private TextView notData;

	private List<Address> listAddress;

	private AddressAdapter addressAdapter;

	/**
	 * Intent extra key for the return link; when it is absent, mBackUrl stays empty and this
	 * screen works as a plain address list.
	 */
	public static final String BACK_URL = "_back_url";

	private String mBackUrl = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouhu_left:
			// With no return link, back just closes the screen. With one, it opens the web page
			// for that link, formatted with the user token, and then closes.
			if (TextUtils.isEmpty(mBackUrl)) {
				finish();
			} else {
				String url = String
						.format("http://h.mall.example/Api/appToView/linkurl/%s/utoken/%s.html",
								mBackUrl, Constant.mUToken);
				Log.i("ShopAddress", "linkurl = " + mBackUrl);
				Intent intent = new Intent(ShopAddressActivity.this,
						SecondLevelPageActivity.class);
				intent.putExtra("LINK", url);
				startActivity(intent);
				finish();
			}

			break;
		case R.id.top_edit:
			doTopEdit();
			break;
		case R.id.top_complete:
			doTopComplete();
			break;
		case R.id.newAddress:
			// An empty user token sends the user to the login screen instead; request code 2 marks
			// a new address, as the inline note says.
			if (TextUtils.isEmpty(Constant.mUToken)) {
				Intent i = new Intent(ShopAddressActivity.this,
						WXEntryActivity.class);
				startActivity(i);
			} else {
				Intent intent = new Intent(this, NewAddressActivity.class);
				startActivityForResult(intent, 2); // 1修改2新建
			}

			break;
		}
	}

	/**
	 * Leaves edit mode: shows the edit and add buttons again, recomputes the empty hint, sets each
	 * address status back to 1 and redraws.
	 */
	private void doTopComplete() {
		top_complete.setVisibility(View.GONE);
		top_edit.setVisibility(View.VISIBLE);
		newAddress.setVisibility(View.VISIBLE);
		if (listAddress.size() == 0) {
			notData.setVisibility(View.VISIBLE);
		} else {
			notData.setVisibility(View.GONE);
		}
		for (Address model : listAddress) {
			model.setStatus(1);
		}
		addressAdapter.notifyDataSetChanged();
	}

	/**
	 * Enters edit mode: hides the add button, sets every address status to 2 and redraws so each
	 * row picks up the new status.
	 */
	private void doTopEdit() {
		top_complete.setVisibility(View.VISIBLE);
		top_edit.setVisibility(View.GONE);
		newAddress.setVisibility(View.GONE);
		for (Address model : listAddress) {
			model.setStatus(2);
		}
		addressAdapter.notifyDataSetChanged();
	}

	@Override
	protected int layoutId() {
		return R.layout.shop_address;
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The empty default is overwritten only when the extra exists.
		if (intent.hasExtra(BACK_URL)) {
			mBackUrl = intent.getStringExtra(BACK_URL);
		}
	}

	@Override
	protected void initUI() {
		newAddress = (LinearLayout) findViewById(R.id.newAddress);
		newAddress.setOnClickListener(this);
		shouhu_left = (ImageView) findViewById(R.id.shouhu_left);
		shouhu_left.setOnClickListener(this);

		addressList = (ListView) findViewById(R.id.addressList);
		top_edit = (TextView) findViewById(R.id.top_edit);
		top_complete = (TextView) findViewById(R.id.top_complete);
		top_edit.setOnClickListener(this);
		top_complete.setOnClickListener(this);
		notData = (TextView) findViewById(R.id.notData);

		addressList = (ListView) findViewById(R.id.addressList);
		listAddress = new ArrayList<Address>();
		addressAdapter = new AddressAdapter(ShopAddressActivity.this,
				listAddress);
		addressList.setAdapter(addressAdapter);
		addressList.setOnItemClickListener(this);

		loadInitData();
	}

	public void loadInitData() {
		// Posts type=list with the user token in the body; the access token goes in the query
		// string.
		String url = String.format(
				"https://h.mall.example/Api/mobile_user_receiving?access_token=%s",
				Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);
		params.put("type", "list");

		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (!StringUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String errCode = jsonObject
										.getString("errcode");
								Address model;
								// Only errcode "ok" with a non-empty events array replaces the
								// list. Each entry is copied field by field and gets status 1. If
								// the array is empty, the list stays unchanged and no message is
								// sent.
								if (errCode.equals("ok")) {
									JSONArray events = jsonObject
											.getJSONArray("events");
									if (events.length() > 0) {
										listAddress.clear();
										for (int i = 0; i < events.length(); i++) {
											model = new Address();
											JSONObject object = events
													.getJSONObject(i);
											model.setReceivingid(object
													.getString("receivingid"));
											model.setUserid(object
													.getString("userid"));
											model.setName(object
													.getString("name"));
											model.setPhone(object
													.getString("phone"));
											model.setAddress(object
													.getString("address"));
											model.setMaddress(object
													.getString("maddress"));
											model.setZipcode(object
													.getString("zipcode"));
											model.setDefaults(object
													.getString("defaults"));
											model.setStatus(1);
											listAddress.add(model);
											String receivingId = listAddress
													.get(i).getReceivingid();
										}
										// Message 1 makes the handler update the empty hint and
										// redraw the list.
										handler.sendEmptyMessage(1);
									}
								} else if (errCode.equals("81302")) {
									// 没有任何地址
									notData.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only shows a toast with the Volley message; the list
						// keeps its current contents.
						ToastUtil.show(ShopAddressActivity.this, "请求失败,"
								+ error.getMessage());
					}
				});
		getRequestQueue().add(request);
	}

	/**
	 * Deletes on the server with type=del and the item's receiving id. The local item is removed
	 * only after errcode "ok"; List.remove(Object) matches it by equals.
	 */
	public void doAddressDel(final Address item) {
		String url = String.format(
				"https://h.mall.example/Api/mobile_user_receiving?access_token=%s",
				Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);

		params.put("type", "del");
		params.put("receivingid", item.getReceivingid());
		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (!StringUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String errCode = jsonObject
										.getString("errcode");
								if (errCode.equals("ok")) {
									listAddress.remove(item);
									handler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(ShopAddressActivity.this, "请求失败，"
								+ error.getMessage());
					}
				});
		getRequestQueue().add(request);
	}

	/**
	 * Passes the address to the edit screen as a Serializable extra, with request code 1.
	 */
	public void doAddressEdit(final Address item) {
		Intent intent = new Intent(ShopAddressActivity.this,
				EditAddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", item);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void userCall() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1 and 2 both reload the list from the server. Any other code, including the
		// cancel code 0, leaves the list unchanged.
		if (resultCode == 1) {
			handler.sendEmptyMessage(2);
		} else if (resultCode == 2) {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Created during field initialization, so it runs on the thread that builds the activity.
	 * Message 1 redraws the list and message 2 reloads it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (listAddress.size() == 0) {
					notData.setVisibility(View.VISIBLE);
				} else {
					notData.setVisibility(View.GONE);
				}
				addressAdapter.notifyDataSetChanged();
				break;
			case 2:
				loadInitData();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both branches pass the tapped address on; goToWebViewActivity does nothing when no
		// return link is set.
		if (!TextUtils.isEmpty(mBackUrl)) {
			goToWebViewActivity(listAddress.get(position));
		} else {
			goToWebViewActivity(listAddress.get(position));
		}
	}

	/**
	 * Builds the same return link as the back button, with no address id.
	 */
	private void goToWebViewActivity(final String id) {
		if (!TextUtils.isEmpty(mBackUrl)) {
			String url = String
					.format("http://h.mall.example/Api/appToView/linkurl/%s/utoken/%s.html",
							mBackUrl, Constant.mUToken);
			Log.i("ShopAddress", "linkurl = " + mBackUrl);
			Intent intent = new Intent(ShopAddressActivity.this,
					SecondLevelPageActivity.class);
			intent.putExtra("LINK", url);
			startActivity(intent);
			finish();
		}
	}

	public void goToWebViewActivity(final Address item) {
		if (!TextUtils.isEmpty(mBackUrl)) {
			// Appends the chosen id as a path segment. For example, link "order/confirm" and id 12
			// give "order/confirm/receivingid/12", which is then formatted with the user token.
			String receivingId = "/receivingid/" + item.getReceivingid();
			String url = String
					.format("http://h.mall.example/Api/appToView/linkurl/%s/utoken/%s.html",
							mBackUrl + receivingId, Constant.mUToken);
			Log.i("ShopAddress", "linkurl = " + mBackUrl + receivingId);
			Intent intent = new Intent(ShopAddressActivity.this,
					SecondLevelPageActivity.class);
			intent.putExtra("LINK", url);
			startActivity(intent);
			finish();
		}
	}

}

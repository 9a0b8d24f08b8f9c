/*
 * Shows the list of chat partners and opens a chat with the tapped one. userCall picks one of
 * three paths. With stored user ids and a token, it posts to the chat-list endpoint. With only a
 * user token, it first fetches the profile, saves the ids to preferences and then loads the list.
 * Otherwise it shows the login prompt. The chat-list response fills the adapter, merchant first,
 * and also sets the IM credentials in Constant that a later tap uses to log in before the chat
 * screen opens. A broadcast receiver marks the screen stale so onResume reloads it, and a location
 * client writes the device address into static fields.
 */
package com.pelvinor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.android.pelvinor.model.UserModel;
import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelvinor.application.MyApplication;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.bean.ChatBean;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.MD5;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天列表
 *
 */

public class ImqActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	ListView list_imq;
	TextView tv_no_login;
	
	/**
	 * Created once in initUI; each loadChatList success replaces its contents through setData.
	 */
	ChatAdapter mAdapter = null;

	/**
	 * Set by LoginReceiver when a login-change broadcast arrives. onResume consumes it by running
	 * userCall once and resetting it to false.
	 */
	private boolean mIsNeedUpdate = false;

	boolean mIsFirst = true;
	
	/**
	 * Passed to the login screen. onActivityResult does not compare it and reloads on any
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE_LOGIN = 0;
    /** 登录变化的action */
    public final static String LOGIN_ACTION = "_login_change";
    /** 注册登录变化广播接收器 */
    LoginReceiver mLoginReceiver = null;
    
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_no_login:
			WXEntryActivity.goToLoginActivity(this, REQUEST_CODE_LOGIN);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result, whatever the request code, reruns the login check and reload.
		if(resultCode == RESULT_OK){
			userCall();
		}
	}
	
	@Override
	protected int layoutId() {
		return R.layout.imq;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initUI() {

		tv_no_login = (TextView) findViewById(R.id.tv_no_login);
		tv_no_login.setOnClickListener(this);
				
		list_imq = (ListView) findViewById(R.id.list_imq);
		list_imq.setOnItemClickListener(this);
		mAdapter = new ChatAdapter(mContext);
		list_imq.setAdapter(mAdapter);
		
		//定位
		mLocClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);// 地址信息是必须的
		option.setCoorType("gcj02"); // 国测局经纬度
		option.setScanSpan(2000);// 扫描时间(2秒)
		mLocClient.setLocOption(option);
		// Requests a fix every 2000 ms. MyLocationListener stops the client after the first
		// non-null fix, and onDestroy stops it again.
		mLocClient.start();
	
		
	}


	@Override
	protected void userCall() {
		// Logged in means both stored ids and the in-memory user token are non-empty; a token
		// alone leads to the profile fetch below.
		if (checkLogin()) {
			loadChatList();
		} else if (!TextUtils.isEmpty(Constant.mUToken)) {//有u_token，去获取userinfo
			getUserInfo();
		} else {//什么都没有
			tv_no_login.setVisibility(View.VISIBLE);
			list_imq.setVisibility(View.GONE);
		}
		
		// Runs on every userCall, including each onResume reload. regeisterLoginReceiver returns
		// early once a receiver exists, so it is registered only once.
		regeisterLoginReceiver();
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();

		//如果是在其他界面登录成功的之后，需要跟新
        if (mIsNeedUpdate == true) {
            userCall();
            mIsNeedUpdate = false;
        }
    }
	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates even if a fix already stopped them, then unregisters the receiver
        // that userCall registered.
        mLocClient.stop();
        stopLoginReceiver();
    }
	
	
	private boolean checkLogin() {
		
        String u_id = PreferenceUtil.getPreference(mContext, "_u_id");
        String j_id = PreferenceUtil.getPreference(mContext, "_j_id");
        // Example: u_id "12", j_id "" and a token gives false, so userCall takes the token-only
        // profile path.
        boolean isLogin = !(TextUtils.isEmpty(u_id) || TextUtils.isEmpty(j_id) || TextUtils.isEmpty(Constant.mUToken));
        return isLogin;
    }
	
	/**
	 * 聊天对象列表
	 */
	private void loadChatList(){
		
		String u_id = PreferenceUtil.getPreference(mContext, "_u_id");
		String j_id = PreferenceUtil.getPreference(mContext, "_j_id");
		
		String url = "http://h.app-server.example/Api/buildChat";
		Map<String, String> params = new HashMap<>();
		params.put("access_token", Constant.mAcessToken);
		params.put("userid", u_id);
		params.put("jid", j_id);
		
		String type = "luofanguser";
		params.put("type", type);
		
		// userkey is the MD5 of a fixed prefix, the user id, the type string and a fixed suffix
		// joined in that order. For example, u_id "12" hashes prefix + "12" + "luofanguser" +
		// suffix.
		String rawText = "YOUR_APP_KEY" + u_id + type + "YOUR_SALT";
		String userkey = MD5.getMD5String(rawText);
		params.put("userkey", userkey);
		
		
		// On success the loading dialog is dismissed, the list replaces the login prompt, and the
		// parsed chats replace the adapter contents; a null parse result leaves the list empty.
		StringRequestPost request = new StringRequestPost(url, params , new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				destroyDialog();
				tv_no_login.setVisibility(View.GONE);
				list_imq.setVisibility(View.VISIBLE);
				
				List<ChatBean> chats = paraseChatBean(response);
				mAdapter.setData(chats);

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				destroyDialog();
				// Only the dialog and a toast change here; list and prompt visibility keep their
				// previous state.
				ToastUtil.show(mContext, "请求失败，"+arg0.getMessage());
			}
		});
		
		// The dialog is shown before the request is queued, and both listeners dismiss it.
		showLoading();
		MyApplication.getRequestQueue().add(request);
	}
	
	
	/***
	 * 解析
	 * @param response
	 * @return
	 */
	private List<ChatBean> paraseChatBean(String response) {

		// Stays null for an empty response. It is also reset to null when the JSON lacks the
		// merchant object or its shops array, because getJSONObject and getJSONArray throw in that
		// case.
		List<ChatBean> chats = null;
		
		if (!TextUtils.isEmpty(response)) {
			
			chats = new ArrayList<ChatBean>();
			try {
			JSONObject json = new JSONObject(response);
			
			//百川
			Constant.BaiChuanID = json.optString("userid");
			Constant.BaiChuanPswd = json.optString("password");
			
			//添加商家的信息
			JSONObject merchant = json.getJSONObject("merchant");
			String name = merchant.optString("name");
			String userid = merchant.optString("userid");
			String mobile = merchant.optString("mobile");
			
			// The merchant is added before any shop, so adapter position 0 is the merchant and the
			// shops follow in response order.
			ChatBean chat = new ChatBean(name, userid, mobile);
			//商户必须有，排在第一个
			chats.add(chat);
			

			JSONArray array = merchant.getJSONArray("shops");

			Gson gson  = new Gson();
			// Gson maps each shop object onto ChatBean by field name; the anonymous TypeToken
			// subclass keeps the List<ChatBean> element type at runtime.
			List<ChatBean> childItems = gson.fromJson(array.toString(),
					new TypeToken<List<ChatBean>>(){}.getType());
			
		
			for (ChatBean item : childItems) {
				//设置头像名称属性
				item.setNickname(item.getName());
				String localAvatarPath = "pic_1_lg";
				item.setAvatar(localAvatarPath);
				chats.add(item);
			}
			
			} catch (JSONException e) {
				e.printStackTrace();
				chats = null;
			}
		}
		
		return chats;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter list directly, so row 0 opens a chat with the merchant.
		startIM(mAdapter.getItem(position));
	}
	
	
	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {

		// The access token travels in the query string, while the user token is posted in the
		// body.
		String url = String.format("http://h.app-server.example/Api/mobile_userinfo?access_token=%s", Constant.mAcessToken);

		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);

		StringRequestPost request = new StringRequestPost(url, params,
			new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {  

					Gson gson = new Gson();
					UserModel user = null;
					try {
						// A parse failure shows a toast and leaves user null, so nothing is stored
						// and no reload follows.
						user = gson.fromJson(response, UserModel.class);
					} catch (JsonSyntaxException e) {
						ToastUtil.show(mContext, "请求失败，"+e.getMessage());
					}

					if (null != user) {
						String u_id = user.getM_uid();
						String jid = user.getM_jid();
						String nickname = user.getM_username();
						String avatar = user.getM_avatar();
						String phone = user.getM_phone();
						String flu_avatar = user.getM_avatar();
						// Preferences are written only when a nickname is present. With an empty
						// nickname the ids are not saved, and the loadChatList below reads
						// whatever ids were already stored.
						if (!TextUtils.isEmpty(nickname)) {
							PreferenceUtil.putPreference(mContext, "_NickName", nickname);
							PreferenceUtil.putPreference(mContext, "_u_id", u_id);
							PreferenceUtil.putPreference(mContext, "_j_id", jid);
							PreferenceUtil.putPreference(mContext, "_Avatar", avatar);
							PreferenceUtil.putPreference(mContext, "_PHONE", phone);
							PreferenceUtil.putPreference(mContext, "_flu_avatar", user.getM_avatar());
						}

						//更新视图
						loadChatList();
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.show(mContext, "请求失败，"+error.getMessage());
				}
			});
		// No loading dialog is shown here; loadChatList shows its own once the profile arrives.
		getRequestQueue().add(request);
	}

	
	/**
	 * 启动聊天界面
	 * @param chatBean
	 */
	private void startIM(final ChatBean chatBean){
	
		// 登录百川
		loginBaiChuan(chatBean);
		
	}
	
	/**
	 * Logs in to the IM service with the credentials that paraseChatBean stored. Only onSuccess
	 * opens the chat; progress and errors are ignored, so a failed login leaves the user on the
	 * list with no message.
	 */
	private void loginBaiChuan(final ChatBean chatBean){

		String userid = Constant.BaiChuanID ;
		String password = Constant.BaiChuanPswd;

		IYWLoginService loginService = MyApplication.getInstance().getIMKit().getLoginService();
		// 登录参数为服务器返回的百川用户名和密码
		YWLoginParam loginParam = YWLoginParam.createLoginParam(userid,password);
		loginService.login(loginParam, new IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {
				goToIM(chatBean);
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int errCode, String description) {
			}
		});
	}
	
	
	/**
	 * 跳转到聊天界面
	 * @param chatBean
	 */
	private void goToIM(ChatBean chatBean){
		
		// The chatting screen is keyed by the bean's user id; for row 0 that is the merchant
		// userid from the response.
		Intent intent = MyApplication.getInstance().getIMKit().getChattingActivityIntent(chatBean.getUserId());
		startActivity(intent);
	}
	
	
	
	
	/***
	 * 聊天对象列表Adapter
	 *
	 */
	class ChatAdapter extends BaseAdapter {

		/**
		 * Owned by the adapter; setData copies entries into it instead of keeping the caller's
		 * list.
		 */
		private List<ChatBean> data;
		private Context context;
		private LayoutInflater inflater;

		public ChatAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			data = new ArrayList<ChatBean>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ChatBean getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused; only the name is
			// bound.
			View view = inflater.inflate(R.layout.item_chat_list, null);

			TextView tv = (TextView) view.findViewById(R.id.tv_name);
			
			tv.setText(getItem(position).getName());
			
			return view;
		}

		public void setData(List<ChatBean> data){

			// Clearing first means a null argument empties the list. notifyDataSetChanged then
			// makes the ListView redraw.
			this.data.clear();
			if (data != null) {
				this.data.addAll(data);
			}
			notifyDataSetChanged();
		}

	}
	


    private void regeisterLoginReceiver() {
        // 已注册过则不再重复注册
        if (mLoginReceiver != null) {
            return;
        }
        mLoginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter(LOGIN_ACTION);
        registerReceiver(mLoginReceiver, intentFilter);
    }

    private void stopLoginReceiver() {
        // Called from onDestroy to pair with the registration done in userCall.
        unregisterReceiver(mLoginReceiver);
    }

    /**
     * 登录变更的广播接收器
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override 
        public void onReceive(Context context, Intent intent) {
            // Only flags the update; the reload waits until this screen resumes rather than
            // running while another screen is in front.
            mIsNeedUpdate = true;
        }
    }
    
    
    

	// 定位相关
	LocationClient mLocClient;
	/**
	 * Static, so other screens can read the last resolved address. These stay empty strings until
	 * the first fix.
	 */
	public static String province = "";
	public static String city = "";
	public static String area = "";
	public static String street = "";
	public static String detailAddr = "";
	public MyLocationListener mMyLocationListener;
	
	/**
	 * Remain 0 until the first non-null fix arrives.
	 */
	public static double meLat = 0;
	public static double meLng = 0;

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Null fixes are ignored, and the client keeps polling every 2 seconds until a real
			// one comes.
			if (location != null) {

				//省-市-县/区
				ImqActivity.province = location.getProvince();
				ImqActivity.city = location.getCity();
				ImqActivity.area = location.getDistrict();
				ImqActivity.street = location.getStreet();
				ImqActivity.detailAddr = location.getAddrStr();
				//定位成功，停止定位
				mLocClient.stop();

				// Coordinates are written after stop(), once the address fields above are already
				// set.
				meLat = location.getLatitude();
				meLng = location.getLongitude();

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}

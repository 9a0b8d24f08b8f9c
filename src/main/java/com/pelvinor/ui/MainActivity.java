/*
 * Hosts four screens in a TabHost and switches them from a bottom RadioGroup. onCreate starts
 * navigation-engine setup, sets the layout, builds the tabs, binds the buttons, and only then
 * publishes itself through getInstance. Checking a button selects the matching tab by tag, and
 * onResume syncs the buttons back from the current tab. Other screens can shrink or restore the
 * bottom bar through hideBottomTab and showBottomTab. The add button opens TianjiaActivity and
 * finishes this activity.
 */
package com.pelvinor.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.android.pelvinor36.R;
import com.pelvinor.util.UiUtil;

/** 主页面的Activity，显示底部的导航栏 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Set at the end of onCreate, so getInstance returns null until the first onCreate finishes
	 * and afterwards returns the most recent instance.
	 */
	private static MainActivity mInstance;

	private TabHost mHost;
	/**
	 * These tags link setupIntent, onCheckedChanged and updateTabIconByTag; TAB2 hosts
	 * ImqActivity.
	 */
	private String TAB1 = "home_tab"; // 首页
	private String TAB2 = "scan_tab"; // 扫码
	private String TAB3 = "near_tab"; // 附近
	private String TAB4 = "my_tab"; // 个人

	LinearLayout parent_layout;
	RadioGroup radio_group;
	RadioButton radiobtn_1;
	RadioButton radiobtn_2;
	RadioButton radiobtn_3;
	RadioButton radiobtn_4;

	ImageView tianjia;
	
	// 底部导航栏默认是显示的
	private boolean showBottomTab = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Engine setup is started before the layout is set, and its outcome is only logged through
		// the listeners.
		initLBSEngine();

		setContentView(R.layout.activity_main);

		// The tabs exist before initUI attaches the listeners, so any check change can already
		// switch tabs.
		initData();
		
		initUI();

		mInstance = this;
	}

	public static MainActivity getInstance() {
		return mInstance;
	}

	private void initData() {

		//加载底部Tab
		mHost = this.getTabHost();
		setupIntent();
	}

	private void initUI() {

		parent_layout = (LinearLayout) findViewById(com.android.pelvinor36.R.id.parent_layout);

		radio_group = (RadioGroup) findViewById(com.android.pelvinor36.R.id.radio_group);

		radiobtn_1 = (RadioButton) findViewById(com.android.pelvinor36.R.id.radiobtn_1);
		radiobtn_2 = (RadioButton) findViewById(com.android.pelvinor36.R.id.radiobtn_2);
		radiobtn_3 = (RadioButton) findViewById(com.android.pelvinor36.R.id.radiobtn_3);
		radiobtn_4 = (RadioButton) findViewById(com.android.pelvinor36.R.id.radiobtn_4);

		radiobtn_1.setOnCheckedChangeListener(this);
		radiobtn_2.setOnCheckedChangeListener(this);
		radiobtn_3.setOnCheckedChangeListener(this);
		radiobtn_4.setOnCheckedChangeListener(this);

		tianjia = (ImageView) findViewById(com.android.pelvinor36.R.id.tianjia);
		tianjia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						TianjiaActivity.class));
				// The tab host finishes itself after launching the add screen; the enter animation
				// replaces the default and 0 means no exit animation.
				MainActivity.this.finish();
				MainActivity.this.overridePendingTransition(com.android.pelvinor36.R.anim.top_botton,
						0);
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// A RadioGroup switch fires once for the button being unchecked and once for the one being
		// checked; only the checked one changes the tab.
		if (isChecked) {

			switch (buttonView.getId()) {
			case com.android.pelvinor36.R.id.radiobtn_1:
				mHost.setCurrentTabByTag(TAB1);
				break;

			case com.android.pelvinor36.R.id.radiobtn_2:
				mHost.setCurrentTabByTag(TAB2);
				break;

			case com.android.pelvinor36.R.id.radiobtn_3:
				mHost.setCurrentTabByTag(TAB3);
				break;

			case com.android.pelvinor36.R.id.radiobtn_4:
				mHost.setCurrentTabByTag(TAB4);
				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the button that matches the visible tab when returning to this screen.
		updateTabIconByTag();
	}

	/**
	 * @Summary 构造指定id的图片和标题
	 * @param tag
	 * @param resLabel
	 * @param resIcon
	 * @param content
	 * @return
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Each tab shows a label and icon, and its Intent content launches that activity inside
		// the tab.
		return mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	private void setupIntent() {

		// Reassigns mHost, which initData also sets, so this method works even if called on its
		// own.
		this.mHost = this.getTabHost();
		final TabHost localTabHost = this.mHost;
		localTabHost.addTab(buildTabSpec(TAB1, com.android.pelvinor36.R.string.home, com.android.pelvinor36.R.drawable.tab_home_item_bg_selector,
				new Intent(getApplicationContext(), HomeActivity.class)));
		localTabHost.addTab(buildTabSpec(TAB2, com.android.pelvinor36.R.string.scan,
				com.android.pelvinor36.R.drawable.tab_scan_item_bg_selector, new Intent(getApplicationContext(),
						ImqActivity.class)));
		localTabHost.addTab(buildTabSpec(TAB3, com.android.pelvinor36.R.string.near,
				com.android.pelvinor36.R.drawable.tab_near_item_bg_selector, new Intent(getApplicationContext(),
						CategoryActivity.class)));
		localTabHost.addTab(buildTabSpec(TAB4, com.android.pelvinor36.R.string.my, com.android.pelvinor36.R.drawable.tab_my_item_bg_selector,
				new Intent(getApplicationContext(), MyActivity.class)));
	}

	private void updateTabIconByTag() {

		String currTag = mHost.getCurrentTabTag();
		// Only TAB1, TAB3 and TAB4 have branches; when TAB2 is current, the buttons are left as
		// they are.
		if (currTag.equals(TAB1)) {
			radiobtn_1.setChecked(true);
		} else if (currTag.equals(TAB3)) {
			radiobtn_3.setChecked(true);
		} else if (currTag.equals(TAB4)) {
			radiobtn_4.setChecked(true);
		}

	}
	
	
	/**
	 * 显示/隐藏底部导航栏
	 */
	@SuppressWarnings("deprecation")
	public void hideBottomTab() {
		
		// The flag makes repeated calls no-ops. Hidden means the bar shrinks to 1 dp rather than
		// becoming GONE.
		if(showBottomTab == true)
		{
			Log.i("Tab_Main", "hideBottomTab");

			ViewGroup.LayoutParams p =  radio_group.getLayoutParams();  
			p.height = UiUtil.dip2px(1);
			radio_group.setLayoutParams(p);  
			// requestLayout on the parent applies the new height.
			parent_layout.requestLayout(); 
			
			showBottomTab = false;
			
		}
	}

	public void showBottomTab() {
		
		if(showBottomTab == false)
		{
			Log.i("Tab_Main", "showBottomTab");
			
			ViewGroup.LayoutParams p =  radio_group.getLayoutParams();  
			// Restores WRAP_CONTENT height, reversing hideBottomTab.
			p.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
			radio_group.setLayoutParams(p);  
			parent_layout.requestLayout(); 
			
			showBottomTab = true;
		}
	}


    /**
     * Only logs the engine's progress; nothing changes on failure.
     */
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
        @Override
        public void engineInitSuccess() {
            Log.i("NAVI","HomeActivity:初始化引擎成功");
        }

        @Override
        public void engineInitStart() {
            Log.i("NAVI", "HomeActivity:初始化引擎开始");
        }

        @Override
        public void engineInitFail() {
            Log.i("NAVI","HomeActivity:初始化引擎失败");
        }
    };


    public void initLBSEngine() {
        BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
                mNaviEngineInitListener, new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        String result = null;
                        // Status 0 counts as a passed key check; any other status logs the message
                        // returned with it.
                        if (0 == status) {
                            result = "key校验成功!";
                        } else {
                            result = "key校验失败, " + msg;
                        }
                        Log.i("NAVI", result);
                    }
                });
    }

    /**
     * Returns null when external storage isn't mounted, and initLBSEngine passes that null
     * straight to initEngine.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }else{
            return null;
        }
    }

}

/*
 * Sets up process-wide services when the app starts: a Volley request queue, the image loader, the
 * map SDK, push and the IM SDK. In the TCMS service process the method returns early, so reading
 * the package version, IM setup and loading the saved user token run only in the other processes.
 * Static accessors expose the instance and the queue once onCreate has run. The class also keeps a
 * list of live activities for finishAll, and caches a bundled image as a file whose path is stored
 * in preferences and regenerated if the file is gone.
 */
package com.pelvinor.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.android.pelvinor36.R;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.pelvinor.constant.Constant;
import com.taobao.openimui.sample.ChattingUICustomSample;
import com.pelvinor.util.FileUtil;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.LinkedList;

public class MyApplication extends Application {

	/**
	 * This is assigned in onCreate, so it is null for any caller that runs before the application
	 * is created.
	 */
	public static MyApplication mInstance = null;
	public static boolean downloaded = false;
	/**
	 * These defaults are replaced from the package info, except in the TCMS process or if the
	 * lookup fails.
	 */
	public static int versionCode = 1;
	public static String versionName = "1.0.1";
	public static boolean isUp = true;
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	/**
	 * requst queue
	 * 
	 */
	private static RequestQueue mQueue;

	@Override
	public void onCreate() {
		super.onCreate();

		mInstance = this;
		// The queue is reassigned twice below; getRequestQueue returns the last one, built from
		// the application context.
		mQueue = Volley.newRequestQueue(this);
		Utils.getInstance().setContext(this);
		ImageLoaderConfiguration conf = ImageLoaderConfiguration
				.createDefault(this);
		// The default configuration set here is replaced by initImageLoader later in onCreate.
		ImageLoader.getInstance().init(conf);
		SDKInitializer.initialize(this);

		mInstance = this;
		mQueue = Volley.newRequestQueue(this);
		Utils.getInstance().setContext(this);

		mQueue = Volley.newRequestQueue(getApplicationContext());
		initImageLoader();

		// getui
		PushManager.getInstance().initialize(this.getApplicationContext());

		// ali im: skip the rest of the initialization in the TCMS service process
		SysUtil.setApplication(this);
		if (SysUtil.isTCMSServiceProcess(this)) {
			return;
		}

		PackageManager pm = this.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(this.getApplicationContext()
					.getPackageName(), 0);
			// On NameNotFoundException the default values above are kept.
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initAliBaiChuan();

		loadConstantFromPreference();

	}

	public static RequestQueue getRequestQueue() {
		// A null queue is only logged, and callers still receive null.
		if (mQueue == null) {
			Log.i("Yanzi", "mQueue == nulll");
		}
		return mQueue;
	}

	/**
	 * close all alive activities at one time.
	 */
	public void finishAll() {
		// Every tracked activity is finished and the list is emptied, so later removeActivity
		// calls for them find nothing to remove.
		for (Activity act : activityList) {
			act.finish();
		}
		activityList.clear();
	}

	/**
	 * add activity into the activity queue.
	 * 
	 * @param act
	 */
	public void addActivity(Activity act) {
		// Duplicates are not checked, and LinkedList.remove drops only the first matching entry.
		this.activityList.add(act);
	}

	/**
	 * remove a destroyed activity from the activity queue.
	 * 
	 * @param act
	 */
	public void removeActivity(Activity act) {
		this.activityList.remove(act);
	}

	/**
	 * get the MyApplication instance
	 * 
	 * @return
	 */
	public static MyApplication getInstance() {
		if (mInstance == null) {
			Log.i("Yanzi", "MyApplication----error----mInstance = null!!!");
		}
		return mInstance;
	}

	// Universal-image-loader Init
	private void initImageLoader() {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				getApplicationContext());
		// NORM_PRIORITY is 5, so loader threads run at priority 3.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// The disk cache is capped at 52,428,800 bytes.
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		// LIFO makes the most recently requested images load first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs(); // Remove for release app
		// init ignores a second configuration, so the default one is dropped first
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * ali im
	 */
	private void initAliBaiChuan() {
		String appKey = "YOUR_APP_KEY";
		YWAPI.init(this, appKey);

		AdviceBinder.bindAdvice(
				PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT,
				ChattingUICustomSample.class);
	}

	/**
	 * 获取YWIMKit实例
	 * 
	 * @return
	 */
	public YWIMKit getIMKit() {
		return YWAPI.getIMKitInstance();
	}

	private void loadConstantFromPreference() {
		// The restored token is what CategoryAdapter appends to row links after /utoken/.
		Constant.mUToken = PreferenceUtil.getPreference(this, "_UToken");
	}

	private String cacheLocalIMPhoto() {
		// The bundled drawable is decoded, saved through FileUtil as local_im_photo.jpg, and the
		// resulting path is saved under _local_im_photo for getLocalIMPhoto.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.push);
		String sdCardPath = FileUtil.saveJpegToCache(bitmap,
				"local_im_photo.jpg");
		PreferenceUtil.putPreference(this, "_local_im_photo", sdCardPath);
		return sdCardPath;
	}

	public String getLocalIMPhoto() {
		String path = PreferenceUtil.getPreference(this, "_local_im_photo");
		File f = new File(path);
		// If the stored path no longer points to a file, the image is written again and the new
		// path is returned.
		if (!f.exists()) {
			path = cacheLocalIMPhoto();
		}
		return path;
	}

}

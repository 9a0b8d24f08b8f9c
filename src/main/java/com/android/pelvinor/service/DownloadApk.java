/*
 * Checks a server for a newer app version, offers the update in a dialog, then downloads and
 * installs the package. Each start command calls checkVersion, whose background thread posts its
 * result to mHandler. The handler runs on the thread that built the service and shows the dialog,
 * toasts or progress from there. Choosing to update calls setNotification before downloadApk,
 * because the progress handler reuses that notification's views. Static fields such as mContext,
 * isShowMsg and apkDownloadUrl are shared with callers and between threads, so mContext must hold
 * a context that can show dialogs before the service starts.
 */
package com.android.pelvinor.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.pelvinor36.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.HttpClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级更新apk使用到的服务
 */
public class DownloadApk extends Service
{
	/**
	 * When true, checkVersion shows a spinner dialog while it waits; it is cleared after a
	 * finished download or when the user postpones.
	 */
	public static boolean isShowMsg = false;

	private static final int NOTIFY_ID = 0;

	// 检查版本之url
	public static String checkVersionUrl = "https://app-server.example/Api/checkUpdate?access_token=%s";

	/**
	 * Filled by the version check thread and later read by the download thread.
	 */
	public static String apkDownloadUrl = "";

	public static String savePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * Fixed target path, so each download overwrites the previous package.
	 */
	public static String saveFileName = savePath + "/cx.apk";

	public static Context mContext;

	private int progress = 0;// 进度条的当前刻度
	/**
	 * Last percentage sent to the handler, so at most one progress message goes out per
	 * whole-percent rise.
	 */
	private int lastRate = 0;

	private Dialog noticeDialog;

	private ProgressDialog mProgressDialog;

	private NotificationManager mNotificationManager;

	private Notification mNotification;

	private boolean canceld = false;

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.i("UPDATE", "DownloadApk onBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("UPDATE", "DownloadApk onStartCommand");
		int i = super.onStartCommand(intent, flags, startId);
		// Every start command triggers a new check.
		checkVersion();
		return i;
	}

	@Override
	public void onCreate()
	{
		Log.i("UPDATE", "DownloadApk onCreate");
		super.onCreate();
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopSelf();
	}

	private void showToast(String str)
	{
		// Any waiting spinner is dismissed first, and MyApplication.isUp becomes true for both the
		// up-to-date and the failure result.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		MyApplication.isUp = true;
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}

	// 检查版本之方法
	private void checkVersion()
	{
		if (isShowMsg)
		{
			// 显示进度提示条
			if (mProgressDialog == null)
			{
				// mContext must be able to host a dialog; the spinner is cancelable by the user.
				mProgressDialog = ProgressDialog.show(mContext, null,"正在检测，请稍后...", true, true);
			}
		}
		new Thread()
		{
			@Override
			public void run()
			{
		        Map<String,String> params = new HashMap<String, String>();
		        params.put("jid", "36");
		        params.put("type", "android");
		        // The request carries fixed jid and type fields plus the current access token.
		        String url = String.format("https://app-server.example/Api/checkUpdate?access_token=%s",Constant.mAcessToken);
		        
		        Map<String, Object> result = HttpClientUtil.postRequest(url, params);
		        if(result != null){
		        	String success = result.get("success").toString();
		        	if(success.equals("true")){
		        		try {
		        			JSONObject obj = new JSONObject(result.get("data").toString());
		        			apkDownloadUrl = obj.getString("downurl");
		        			String up_explain = obj.getString("up_explain");
		        			String appversions = obj.getString("appversions");
		        			
		        			// Versions are compared as decimals scaled by 10000: server "1.3"
		        			// gives 13000 and installed "1.25" gives 12500, so an update is
		        			// offered; an equal or lower server version yields message 3.
		        			double latestVersion = Double.parseDouble(appversions)*10000;
		        			double currentVersion = (Double.parseDouble(MyApplication.versionName))*10000;
		        			Message msg = new Message();
		        			if (latestVersion <= currentVersion) {
		            			msg.what = 3;
		            		}else{
		            			MyApplication.isUp = false;
		            			Update update = new Update();
		                		update.setDownurl(apkDownloadUrl);
		                		update.setUp_explain(up_explain);
		                		update.setVersionCode(2);
		                		update.setVersionName(MyApplication.versionName);
		                		msg.what = 2;
		                		msg.obj = update;
		            		}
		        			// Posting through mHandler moves the result onto the handler's thread,
		        			// where dialogs and toasts may be shown.
		        			mHandler.sendMessage(msg);
						} catch (JSONException e) {
						}
			        }else{
			        	Message mesage = new Message();
                		mesage.what = -1;
                		mesage.obj = "获取版本信息失败!";
                		mHandler.sendMessage(mesage);
			        }
		        }else{
		        	mHandler.sendMessage(mHandler.obtainMessage(-1, "获取版本信息失败!"));
		        }
			}
		}.start();
	}

	// 处理版本检查结果与下载进度
	private Handler mHandler = new Handler()
	{

		// Message codes: 0 download finished, 1 progress percentage in arg1, 2 update available
		// with an Update in obj, 3 already current, -1 failure text in obj.
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				// Removes the progress notification and stops the service before launching the
				// installer.
				mNotificationManager.cancel(NOTIFY_ID);
				stopSelf();
				installApk();
				break;
			case 1:// 更新状态栏进度条
				int rate = msg.arg1;
				// At 100 the views keep their last values and the notification is only reposted.
				if (rate < 100)
				{
					RemoteViews contentView = mNotification.contentView;
					contentView.setTextViewText(R.id.tv_progress, rate + "%");
					contentView.setProgressBar(R.id.progressbar, 100, rate,
							false);
				}
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;
			case 2:
				Update updateInfo = (Update) msg.obj;
				showNoticeDialog(updateInfo);
				break;
			case 3:
				showToast("已经是最新版");
				break;
			case -1:
				showToast((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void showNoticeDialog(Update update)
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(update.getUp_explain());
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				startDownload();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Postponing resets the shared flags, so a later check starts without a spinner.
				MyApplication.downloaded = false;
				isShowMsg = false;
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void startDownload()
	{
		// Order matters: the notification must exist before the download thread sends progress,
		// since case 1 reads mNotification.contentView.
		setNotification();
		downloadApk();
	}

	// 设置通知栏信息，开始下载
	private void setNotification()
	{
		int icon = R.drawable.item_58;// 通知图标
		CharSequence tickerText = "星河网吧开始下载";// 通知信息
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);

		// The ongoing flag keeps the notification from being swiped away during the download.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(this.getPackageName(),
				R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.name, "星河网吧正在下载...");
		mNotification.contentView = contentView;

		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	// 下载apk
	private void downloadApk()
	{
		new Thread(downloadRunnable).start();
	}

	private Runnable downloadRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				// 安装包只经 https 下载
				URL url = new URL(apkDownloadUrl.replaceFirst("^http:", "https:"));
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// The reported content length is the divisor for the percentage below.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists())
				{
					file.mkdirs();
				}
				File apkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				while (true)
				{
					int numread = is.read(buf);
					count += numread;
					// Example: with length 2048 and 1024-byte reads, the first read gives 50
					// percent, which is at least lastRate + 1, so it is sent.
					progress = (int) (((float) count / length) * 100);
					// 更新进度条
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					if (progress >= lastRate + 1)
					{
						mHandler.sendMessage(msg);
						lastRate = progress;
					}
					// A read of zero or less marks the end: installation is requested, and the
					// shared flags and counters are reset for the next run.
					if (numread <= 0)
					{
						// 下载完成通知安装
						mHandler.sendEmptyMessage(0);

						MyApplication.downloaded = false;
						isShowMsg = false;
						canceld = false;
						progress = 0;
						lastRate = 0;
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);

					// The loop ends early when canceld is set, leaving a partial file.
					if (canceld)// 是否取消
					{
						break;
					}
				} // end while
				// Streams are closed only on the normal path; on an exception the stack trace is
				// printed and the thread ends.
				fos.close();
				is.close();
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	};

	// 下载完成安装apk
	private void installApk()
	{
		File apkfile = new File(saveFileName);
		// With no file at the path, the method returns without starting an installer.
		if (!apkfile.exists())
			return;
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Needed because the activity is started from a service context rather than an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}
}

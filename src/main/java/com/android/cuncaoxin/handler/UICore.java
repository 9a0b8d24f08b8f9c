/*
 * Keeps one lazily created UICore with the current screen's Context, and a static handle on the
 * running background command task that cancelInBackground can stop.
 */
package com.android.cuncaoxin.handler;

import android.content.Context;
import android.os.AsyncTask;

import com.android.cuncaoxin.event.CommandTaskEvent;

/**
 * 界面核心：保存当前界面的 Context 和正在运行的后台命令任务。
 */
public class UICore {

	private static UICore instance = null;

	private static CommandTaskEvent mCommandTaskEvent = null;

	private Context mContext;

	private UICore() {
	}

	public static UICore getInstance() {
		if (instance == null) {
			instance = new UICore();
		}
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public static CommandTaskEvent getCommandTaskEvent() {
		return mCommandTaskEvent;
	}

	/** 取消仍在后台运行的命令任务。 */
	public void cancelInBackground() {
		// A task that has already finished is left alone; cancel(true) also interrupts a task that
		// is running.
		if (mCommandTaskEvent != null && mCommandTaskEvent.getStatus() != AsyncTask.Status.FINISHED) {
			mCommandTaskEvent.cancel(true);
		}
	}
}

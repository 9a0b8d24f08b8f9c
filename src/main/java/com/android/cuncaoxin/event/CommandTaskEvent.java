package com.android.cuncaoxin.event;

import android.os.AsyncTask;

/**
 * 后台命令任务，可用 cancel(boolean) 取消，isCancelled() 查询是否已取消。
 */
public abstract class CommandTaskEvent extends AsyncTask<Object, Object, Object> {
}

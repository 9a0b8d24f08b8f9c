/*
 * Gives screens a fixed startup sequence in onCreate, which subclasses fill in through abstract
 * hooks. It also provides a Volley queue that is built lazily and stopped in onDestroy, a single
 * tracked progress dialog, and an optional share menu. The class is abstract and declares
 * View.OnClickListener, so concrete subclasses must supply onClick as well as layoutId, initUI,
 * userCall and initData.
 */
package com.pelvinor.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.pelvinor.share.SharePopMenu;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

/**
 * 新类的基类。实现activity的所有交互，除<b>Fragment</b>类
 * 
 */

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Context mContext;

    private RequestQueue mRequestQueue = null;

    /** 加载用的dialog */
    private DialogFragment mDialog = null;

    private static final int REQUEST_PROGRESS = 1;

    SharePopMenu mSharePop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // Runs before the content view is set, so any state read from the saved bundle is ready
        // when initUI and initData use it.
        onReadBundle(savedInstanceState);
        setContentView(layoutId());
        // initUI runs after setContentView so findViewById can reach the inflated layout; userCall
        // and then initData follow in that order.
        initUI();
        userCall();
        initData();

        // The menu is built only after initData returns, so a showSharePopMenu call made during
        // initUI, userCall or initData finds it null and does nothing.
        if (isNeedShare()) {
            mSharePop = new SharePopMenu(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own queue goes with it, so its worker threads do not outlive it.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    protected abstract void userCall();

    protected void onReadBundle(Bundle savedInstanceState) {
    }

    protected abstract int layoutId();

    protected abstract void initUI();

    protected abstract void initData();

    /**
     * 获取请求队列
     */
    protected final RequestQueue getRequestQueue() {
        // Built on first call and reused after that; returns null if the application context is
        // null.
        if (mRequestQueue == null) {
            Context context = getApplicationContext();
            if (context != null) {
                mRequestQueue = Volley.newRequestQueue(context);
            }
        }
        return mRequestQueue;
    }

    /**
     * 显示系统的loading
     */
    protected void showLoadingDialog(String msg) {
        ProgressDialogFragment.ProgressDialogBuilder builder = ProgressDialogFragment.createBuilder(getApplicationContext(),
                getSupportFragmentManager());
        builder.setMessage(msg);
        builder.setRequestCode(REQUEST_PROGRESS);
        builder.setCancelable(true);
        builder.setCancelableOnTouchOutside(false);
        // A new dialog is shown only when none exists or the last one is not visible, so repeated
        // calls while one is up keep the first dialog and its message.
        if (mDialog == null) {
            mDialog = builder.show();
        } else {
            if (!mDialog.isVisible()) {
                mDialog = builder.show();
            }
        }

    }

    protected void showLoading()
    {
        String msg = "正在加载...";
        showLoadingDialog(msg);
    }

    /**
     * 销毁loading的设置
     */
    protected void destroyDialog() {
        // Any exception from dismiss is swallowed; the reference is kept, so the next
        // showLoadingDialog sees it as not visible and shows a fresh one.
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception ex) {

        }
    }

    protected boolean isNeedShare() {
        return false;
    }

    /**
     * 显示分享菜单（仅在 isNeedShare() 为 true 时有效）
     */
    protected void showSharePopMenu(String text, String url, String img, String description) {
        if (mSharePop != null) {
            mSharePop.setShareData(text, url, img, description);
            mSharePop.show();
        }
    }

}

// Stand-in for the Tencent QQ Open SDK's QQShare (not the real SDK): each share is recorded
// (QQShare.shared() lists the Bundles, in order) and acknowledged through the listener on the main thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QQShare {

	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

	private static final List<Bundle> sShared = Collections.synchronizedList(new ArrayList<Bundle>());

	public QQShare(Context context, QQToken token) {
	}

	/** Stand-in's own call: the shares sent to QQ so far. */
	public static List<Bundle> shared() {
		return sShared;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sShared.add(new Bundle(params));
		acknowledge(listener);
	}

	public void releaseResource() {
	}

	static void acknowledge(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(json);
			}
		});
	}
}

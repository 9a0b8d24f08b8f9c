// Stand-in for the Tencent QQ Open SDK's QzoneShare (not the real SDK): each share is recorded
// (QzoneShare.shared() lists the Bundles, in order) and acknowledged through the listener on the main thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QzoneShare {

	public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QZONE_KEY_TITLE = SHARE_TO_QQ_TITLE;
	public static final String SHARE_TO_QZONE_KEY_SUMMARY = SHARE_TO_QQ_SUMMARY;
	public static final String SHARE_TO_QZONE_KEY_TARGET_URL = SHARE_TO_QQ_TARGET_URL;
	public static final String SHARE_TO_QZONE_KEY_IMAGE_URL = SHARE_TO_QQ_IMAGE_URL;

	private static final List<Bundle> sShared = Collections.synchronizedList(new ArrayList<Bundle>());

	public QzoneShare(Context context, QQToken token) {
	}

	/** Stand-in's own call: the shares sent to Qzone so far. */
	public static List<Bundle> shared() {
		return sShared;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		sShared.add(new Bundle(params));
		QQShare.acknowledge(listener);
	}

	public void releaseResource() {
	}
}

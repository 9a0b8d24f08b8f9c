/*
 * Lazily created singleton holding URL classification, phone and password checks, vibration and
 * ucode generation. Only vibrateWhenMsgCome uses the context, so setContext must be called before
 * it.
 */
package com.pelvinor.util;

import android.content.Context;
import android.os.Vibrator;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具(Singleton)
 */
public class Utils {

	/**
	 * Declared volatile so that the double-checked locking in getInstance hands other threads a
	 * fully built instance.
	 */
	private static volatile Utils mInstance;

	private Context mContext;

	private Utils() {
	}

	public static Utils getInstance() {
		if (mInstance == null) {
			synchronized (Utils.class) {
				if (mInstance == null) {
					mInstance = new Utils();
				}
			}
		}
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * 是否为首页 (http://h.portal-host.example/Index/index/...), 首页在首页的WebView中打开
	 */
	public boolean isHomePage(String url) {
		return url != null && url.contains("/Index/index/");
	}

	/**
	 * 是否为本应用自己的网页 (http/https, 主机在应用服务器的域名 example 之下, 如 http://h.app.example/...):
	 * 只有这些网页在带JS桥的WebView中打开, 也只有它们带上utoken; 其他网站交给系统打开
	 */
	public boolean isAppPage(String url) {
		return url != null && APP_PAGE.matcher(url).lookingAt();
	}

	private static final Pattern APP_PAGE = Pattern.compile("https?://([a-z0-9-]+\\.)*example(:\\d+)?([/?#]|$)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 是否为个人中心页 (userindex), 返回到个人中心
	 */
	public boolean isUserCenterPage(String url) {
		return url != null && url.contains("/User/index");
	}

	/**
	 * 收到新消息时振动
	 */
	public void vibrateWhenMsgCome() {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(300);
		}
	}

	/**
	 * 验证手机号: 1开头的11位数字
	 */
	public boolean isMobileNO(String tel) {
		// Accepts 1, then a digit from 3 to 9, then nine more digits: "13800000000" passes, while
		// "12800000000" and any 10-digit number fail.
		return tel != null && Pattern.matches("^1[3-9]\\d{9}$", tel);
	}

	/**
	 * 两次输入的密码是否相同
	 */
	public boolean equals(String str0, String str1) {
		// A null first argument always gives false, even when both arguments are null.
		return str0 != null && str0.equals(str1);
	}

	/**
	 * 随机的 ucode, 登录时上传
	 */
	public String getRandamUcode() {
		// Removing the four hyphens from the 36-character UUID text leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}

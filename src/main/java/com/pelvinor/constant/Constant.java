package com.pelvinor.constant;

/**
 * 全局常量与运行时保存的令牌
 */
public class Constant {

	/** 签名用的密钥: key = MD5(token + expiretime) */
	public static String token = "";

	/** 用户登录后的令牌, 空表示未登录 (保存在偏好 "_UToken") */
	public static String mUToken = "";

	/** 接口访问令牌, 由 get_token 取得 */
	public static String mAcessToken = "";

	/** 推送的 clientid */
	public static String mCid = "";

	/** 推送的应用参数, 从 manifest 的 meta-data 读取 */
	public static String appid = "";
	public static String appsecret = "";
	public static String appkey = "";

	/** 百川 IM 登录账号与密码, 由 buildChat 返回 */
	public static String BaiChuanID = "";
	/**
	 * Every field here is a mutable static held only in memory, so it resets to empty when the
	 * process restarts.
	 */
	public static String BaiChuanPswd = "";

	/** 设备标记, 注册时作为 marking 上传 */
	public static String MacAddress = "";
}

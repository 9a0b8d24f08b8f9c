// Stand-in for the Tencent QQ Open SDK's QQToken (not the real SDK): the app id and the signed-in session.
package com.tencent.connect.auth;

public class QQToken {

	private String mAppId;
	private String mOpenId;
	private String mAccessToken;
	private String mNickname;
	private String mFigureUrl;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getNickname() {
		return mNickname;
	}

	public String getFigureUrl() {
		return mFigureUrl;
	}

	public void setSession(String openId, String accessToken, String nickname, String figureUrl) {
		mOpenId = openId;
		mAccessToken = accessToken;
		mNickname = nickname;
		mFigureUrl = figureUrl;
	}
}

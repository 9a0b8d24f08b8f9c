/*
 * Chat partner built from a name, user id and mobile; nickname and avatar are set afterwards, and
 * only name and user id can be read back.
 */
package com.pelvinor.bean;

/**
 * 聊天对象 (buildChat 返回的 merchant 及其 shops 项)
 */
public class ChatBean {

	private String name;
	private String userid;
	private String mobile;
	private String nickname;
	private String avatar;

	public ChatBean(String name, String userid, String mobile) {
		this.name = name;
		this.userid = userid;
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public String getUserId() {
		return userid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}

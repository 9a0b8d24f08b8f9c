package com.pelvinor.bean;

/**
 * 推送消息 (消息中心): 数据库 content 列保存的 JSON, 如 {"pid":"..","content":"..","time":".."}
 * id 与 isRead 来自数据库
 */
public class MsgBean {

	private int id;
	/**
	 * Has a setter but no getter. It takes the database id_read column.
	 */
	private int isRead;
	private String pid;
	private String content;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getPid() {
		return pid;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}

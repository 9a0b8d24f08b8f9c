/*
 * Mutable, Serializable record of one delivery address: its id, owner id, name, phone, two address
 * strings, postcode, a default marker and a UI status flag. Every field has a getter and a setter,
 * so screens can edit a copy and pass it between Activities.
 */
package com.pelvinor.bean;

import java.io.Serializable;

/**
 * 收货地址 (mobile_user_receiving 的 events 项)
 * status: 1 显示编辑图标, 2 编辑状态(显示删除图标)
 */
public class Address implements Serializable {

	/**
	 * Ids are held as text and never parsed to numbers here.
	 */
	private String receivingid;
	private String userid;
	private String name;
	private String phone;
	private String address;
	private String maddress;
	private String zipcode;
	private String defaults;
	/**
	 * An int flag rather than server data; a fresh object holds 0, which is neither of the two
	 * documented states.
	 */
	private int status;

	public String getReceivingid() {
		return receivingid;
	}

	public void setReceivingid(String receivingid) {
		this.receivingid = receivingid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMaddress() {
		return maddress;
	}

	public void setMaddress(String maddress) {
		this.maddress = maddress;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getDefaults() {
		return defaults;
	}

	public void setDefaults(String defaults) {
		this.defaults = defaults;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

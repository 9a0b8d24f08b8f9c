/*
 * Serializable record of seven string fields, each read and written through a matching getter and
 * setter, with no other logic.
 */
package com.android.pelvinor.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or renaming
 * fields changes it and stops earlier serialized instances from being read back.
 */
public class FanLiInfo implements Serializable{
	
	/**
	 * Every field is a String, so callers must parse any numeric content themselves.
	 */
	private String flt_tid;
	private String flt_oid;
	private String flt_balance;
	private String flt_type;
	private String flt_addtime;
	private String flt_notes;
	private String typesname;
	
	
	
	
	public String getFlt_tid() {
		return flt_tid;
	}
	public void setFlt_tid(String flt_tid) {
		this.flt_tid = flt_tid;
	}
	public String getFlt_oid() {
		return flt_oid;
	}
	public void setFlt_oid(String flt_oid) {
		this.flt_oid = flt_oid;
	}
	public String getFlt_balance() {
		return flt_balance;
	}
	public void setFlt_balance(String flt_balance) {
		this.flt_balance = flt_balance;
	}
	public String getFlt_type() {
		return flt_type;
	}
	public void setFlt_type(String flt_type) {
		this.flt_type = flt_type;
	}
	public String getFlt_addtime() {
		return flt_addtime;
	}
	public void setFlt_addtime(String flt_addtime) {
		this.flt_addtime = flt_addtime;
	}
	public String getFlt_notes() {
		return flt_notes;
	}
	public void setFlt_notes(String flt_notes) {
		this.flt_notes = flt_notes;
	}
	public String getTypesname() {
		return typesname;
	}
	public void setTypesname(String typesname) {
		this.typesname = typesname;
	}
	
	
}

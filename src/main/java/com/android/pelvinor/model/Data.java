/*
 * Holds three string values with a getter and setter each and only the default constructor, so
 * every field is null until set.
 */
package com.android.pelvinor.model;

public class Data {
	String  yue;
	String juanbao;
	String jifen;
	public String getYue() {
		return yue;
	}
	public void setYue(String yue) {
		this.yue = yue;
	}
	public String getJuanbao() {
		return juanbao;
	}
	public void setJuanbao(String juanbao) {
		this.juanbao = juanbao;
	}
	public String getJifen() {
		return jifen;
	}
	public void setJifen(String jifen) {
		this.jifen = jifen;
	}
	
	
	
	
	
	
	
}

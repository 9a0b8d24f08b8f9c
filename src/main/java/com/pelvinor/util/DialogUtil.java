/*
 * Holds dialog state in static fields that every caller shares: a type code from the constants
 * below, a title, button labels and three edit strings. One caller sets the values and another
 * reads them back, and clear resets the text fields.
 */
package com.pelvinor.util;

public class DialogUtil {
	
	public static final int AddTeacher = 0;

	public static final int Signature = 1;

	public static final int Kindergarten = 2;
	
	public static final int Notice = 3;
	
	public static final int AddQuestion = 4;

	public static String mEditStr = "";

	public static String mTitle = "";

	public static String mBtnPositiveText = "确定";
	
	public static String mBtnNegativeText = "取消";

	/**
	 * -1 matches none of the type constants, so it means no type has been set.
	 */
	private static int mCurrType = -1;

	public static String mEditTwo = "";
	
	public static String mEditThree = "";

	public static void setTitle(String title) {
		mTitle = title;
	}

	public static void setEditStr(String str) {
		mEditStr = str;
	}
	
	public static String getEditStr() {
		return mEditStr;
	}

	public static void setEditTwo(String str) {
		mEditTwo = str;
	}

	public static String getEditTwo() {
		return mEditTwo;
	}
	
	public static void setEditThree(String str) {
		mEditThree = str;
	}

	public static String getEditThree() {
		return mEditThree;
	}

	public static void setDialogType(int type) {
		mCurrType = type;
	}

	public static int getDialogType() {
		return mCurrType;
	}

	/**
	 * This is an instance method even though it only resets static fields. It leaves mCurrType and
	 * both button labels unchanged.
	 */
	public void clear() {
		mEditTwo = "";
		mEditThree = "";
		mEditStr = "";
		mTitle = "";
	}
}

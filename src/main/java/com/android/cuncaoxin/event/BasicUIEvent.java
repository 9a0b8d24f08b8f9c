package com.android.cuncaoxin.event;

/**
 * 界面事件：命令执行时回调 execute，mes 区分事件，obj 为附带的数据。
 */
public interface BasicUIEvent {

	/**
	 * How each mes value is handled, and what type obj has, is left to each implementer.
	 */
	void execute(int mes, Object obj);
}

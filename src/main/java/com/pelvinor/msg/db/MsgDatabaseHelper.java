/*
 * Opens msg.db at version 1 and creates the msg table on first use; onUpgrade is empty, so raising
 * DB_VERSION leaves the existing table as it is.
 */
package com.pelvinor.msg.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息中心数据库: 表 msg (id, content, id_read), 列的顺序即 MsgStore.rowToMsg 读取的顺序
 */
public class MsgDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "msg.db";
	private static final int DB_VERSION = 1;

	public MsgDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id_read defaults to 0 for rows inserted without it.
		db.execSQL("CREATE TABLE msg (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, id_read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

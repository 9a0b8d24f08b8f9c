/*
 * Stores message-center messages in the SQLite table "msg" as raw JSON text with a read flag, and
 * turns rows back into MsgBean objects. One instance, built from the application context, shares
 * one MsgDatabaseHelper. Every read goes through rowToMsg, which parses the JSON with Gson. Rows
 * with empty or invalid JSON become null and are dropped, so they are neither listed nor counted.
 * makeMsgIsRead sets the flag that getUnreadMsgCnt filters on.
 */
package com.pelvinor.msg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvinor.application.MyApplication;
import com.pelvinor.bean.MsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心模块,数据管理助手类(Singleton)
 *
 */
public class MsgStore {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built store.
	 */
	private static volatile MsgStore mInstance;
	
	private MsgDatabaseHelper databaseHelper = null;

	private MsgStore(Context context) {
		databaseHelper = new MsgDatabaseHelper(context);
		
	}

	public static MsgStore getInstance() {
		if (mInstance == null) {
			synchronized (MsgStore.class){
				if (mInstance == null) {
					// Built from the application object, so the singleton holds no reference to an
					// activity.
					mInstance = new MsgStore(MyApplication.getInstance());
				}
			}
		}
		
		return mInstance;
	}

    /**
     * The string is stored as given without being parsed, so bad JSON is saved and later skipped
     * on read; every new row starts unread (0).
     */
    public void insertMessage(String msgStr) {
    	
  		SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        
        values.put("id_read", 0);
		values.put("content", msgStr);
		db.insert("msg", null, values);
		
    }
    
    /**
     * 获取未读消息数
     */
    public int getUnreadMsgCnt(){
    	int msgCnt = 0;
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        
        try {
        	
            // Counts by stepping through every unread row; the cost grows with the number of
            // unread messages. Rows that getAllMsg leaves out are not counted.
            cursor = db.query("msg", null, "id_read = ?",
                    new String[] { "0" }, null, null, null);
            
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                	if (rowToMsg(cursor) != null) msgCnt++;
                    cursor.moveToNext();
                }
            }
            
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        return msgCnt;
    	
    }
    
    /**
     * 获取所有消息
     */
    public List<MsgBean> getAllMsg(){
    	
    	List<MsgBean> msgInfo = new ArrayList<MsgBean>();
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        
        try {
            // Sorting by id descending lists the newest rows first.
            cursor = db.query("msg", null, null, null, null, null, "id desc");
            
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    MsgBean msgBean = rowToMsg(cursor);
                    if (msgBean != null) {
                    	msgInfo.add(msgBean);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }        
        
        return msgInfo;
    	
    }
    
    /**
     * 让这一条消息变成已读状态 
     * msgId: 这一条消息的id
     */
    public void makeMsgIsRead(int msgId){
    	
        Log.i("DevTag", "makeMsgIsRead---id = " + msgId);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = null;
        
        try {
        	
            // The update runs only if a row with this id exists; an unknown id leaves the table
            // unchanged.
            cursor = db.query("msg", null, "id = ?",
                    new String[] { String.valueOf(msgId) }, null, null, null);
            
            if (cursor.moveToFirst()) {
            	ContentValues values = new ContentValues();
            	
            	// 更新消息为已读状态
            	values.put("id_read", 1);
                
                db.update("msg", values, "id = ?",
                        new String[] { String.valueOf(msgId) });

            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    	
    }
    
    /**
     * 将Cursor中的一行数据转换成MsgBean
     * 
     * @param cursor
     *            数据源的Cursor
     * @return 一个消息实例
     */
    public MsgBean rowToMsg(Cursor cursor) {
    	
    	// Columns are read by position, and the query selects all columns, so the table must keep
    	// id at 0, content at 1 and id_read at 2.
    	String  json = cursor.getString(1);
    	int   isRead = cursor.getInt(2);
    	int       id = cursor.getInt(0);
    	
    	Log.i("DevTag", "rowToMsg, id = " + id);
        // A null result means empty or unparsable content; the callers skip such rows.
        MsgBean msgBean = jsonToMsg(json);
        if (msgBean != null) {
        	msgBean.setIsRead(isRead);
        	msgBean.setId(id);
        }
        return msgBean;
    }
    
    public MsgBean jsonToMsg(String content) {
  	  //定义一个MsgBean
  	  MsgBean resultVo = null;
  	  
  	  if(!TextUtils.isEmpty(content)){
  	      //创建GSON对象
  				
  	      Gson gson = new Gson();
  	      try {
  	    	        //转化成需要的Json类
  		  resultVo = gson.fromJson(content, MsgBean.class);
  		        
  		} catch (JsonSyntaxException e) {
  		    // The parse error is only logged, and the method returns null.
  		    Log.i("DevTag", "jsonToMsg, exception--content = " + content);
  		        
  		}
  	  }
  	  return resultVo;
     }    
    
}

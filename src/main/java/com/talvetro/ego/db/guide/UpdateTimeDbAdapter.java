/*
 * Keeps an update-time value in the update_time table through DatabaseOpeation. Each method opens
 * the writable database itself and closes it before returning, so callers need no open or close
 * step. insertUpdateTime appends a row, so replacing the value means calling deleteUpdateTime
 * first. getUpdateTime returns the value from the last row read, or null when the table is empty.
 */
package com.talvetro.ego.db.guide;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;

public class UpdateTimeDbAdapter extends DbAdapter{

	/**
	 * Helper that every method asks for a fresh writable database.
	 */
	DatabaseOpeation db = null;
	
	public UpdateTimeDbAdapter(Context context){		
		this.db = new DatabaseOpeation(context);
	}
	/**
	 * 查询
	 */
	public String getUpdateTime() {
		
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String sql = "select * from "+ "update_time"+" where 1=1 ";
		
		String updateTime = null;
		
		Cursor cursor = dataBase.rawQuery(sql, null);
		while(cursor.moveToNext()){
			
			// With more than one row stored, each later row overwrites the earlier one, so the
			// last row read is returned.
			updateTime = cursor.getString(cursor.getColumnIndex("updatetime"));			
		}
		
		cursor.close();
		dataBase.close();
		return updateTime;
	}
	
	public void deleteUpdateTime(){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		// The always-true condition removes every row in the table.
		String sql = "delete from "+ "update_time"+" where 1=1 ";

		dataBase.execSQL(sql);
		dataBase.close();
	}
	
	public void insertUpdateTime(String updateTime){

		SQLiteDatabase dataBase = db.getWritableDatabase();
		String sql = "insert into "+ "update_time" + " (" + "updatetime" + ") values ( ?) ";
		
		dataBase.execSQL(sql, new Object[] { updateTime });
		dataBase.close();
	}
}

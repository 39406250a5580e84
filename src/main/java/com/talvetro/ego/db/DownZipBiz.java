/*
 * Tracks the offline bundle of each scenic spot in the downzip table through the shared
 * DatabaseOpeation helper, opening and closing the database on every call. insert replaces any
 * rows for a spot with a single new row. updateFlag changes the state of existing rows and does
 * nothing when the spot has none.
 */
package com.talvetro.ego.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 景点离线包的状态（downzip 表）：flag "2" 已下载未解析，"3" 已解析
 */
public class DownZipBiz {

	private DatabaseOpeation egoDB;

	public DownZipBiz(Context context) {
		this.egoDB = new DatabaseOpeation(context);
	}

	/**
	 * @return {flag, 包文件名}，没有记录时两项都是 null
	 */
	public String[] queryFlag(String scenicId) {
		String[] flag = new String[2];
		SQLiteDatabase db = egoDB.getReadableDatabase();
		// String.valueOf binds a null id as the text "null" instead of letting the bind fail.
		Cursor cursor = db.rawQuery("select flag, file_name from downzip where scenic_id=?", new String[] { String.valueOf(scenicId) });
		if (cursor.moveToFirst()) {
			flag[0] = cursor.getString(0);
			flag[1] = cursor.getString(1);
		}
		cursor.close();
		db.close();
		return flag;
	}

	/**
	 * 记下景点的包状态和包文件名，原有的记录被替换
	 */
	public void insert(String scenicId, String flag, String fileName) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		db.execSQL("delete from downzip where scenic_id=?", new Object[] { scenicId });
		db.execSQL("insert into downzip(scenic_id, flag, file_name) values(?,?,?)", new Object[] { scenicId, flag, fileName });
		db.close();
	}

	public void updateFlag(String scenicId, String flag) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		db.execSQL("update downzip set flag=? where scenic_id=?", new Object[] { flag, scenicId });
		db.close();
	}
}

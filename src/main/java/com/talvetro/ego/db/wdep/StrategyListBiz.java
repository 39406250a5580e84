/*
 * Keeps strategy download records in strategylist, keyed by position, using the done and undone
 * states defined in DownListBiz. Writes replace any earlier row for the same position. Reads
 * return DownInfoData lists or counts filtered by state and optionally position. Every method
 * opens a database from the helper and closes it before returning.
 */
package com.talvetro.ego.db.wdep;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;
import com.talvetro.ego.model.wdep.DownInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略的下载记录（strategylist 表），以攻略位置 position 区分；状态用 DownListBiz.done / undone
 */
public class StrategyListBiz {

	private DatabaseOpeation egoDB;

	public StrategyListBiz(Context context) {
		this.egoDB = new DatabaseOpeation(context);
	}

	/**
	 * 某状态的记录，position 为 null 时取全部
	 */
	public List<DownInfoData> getStrategyItemes(String position, String state) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		// A null position selects the query without a position filter. Any other value, including
		// "", must match exactly.
		Cursor cursor = position == null
				? db.rawQuery("select * from strategylist where state=? order by _id", new String[] { state })
				: db.rawQuery("select * from strategylist where state=? and position=? order by _id", new String[] { state, position });
		List<DownInfoData> list = new ArrayList<DownInfoData>();
		while (cursor.moveToNext()) {
			DownInfoData data = new DownInfoData();
			// Only position, name and url are copied, and state is not read back.
			data.setPosition(cursor.getString(cursor.getColumnIndex("position")));
			data.setResource_name(cursor.getString(cursor.getColumnIndex("resource_name")));
			data.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			list.add(data);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 记下攻略的下载，同一位置原有的记录被替换
	 */
	public void addStrategy(String position, String name, String url, String state) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		// Deleting by position before inserting keeps at most one row per position through this
		// method, whatever the earlier row's state.
		db.delete("strategylist", "position=?", new String[] { position });
		ContentValues values = new ContentValues();
		values.put("position", position);
		values.put("resource_name", name);
		values.put("url", url);
		values.put("state", state);
		db.insert("strategylist", null, values);
		db.close();
	}

	public boolean strategyExistDownRecord(String position, String state) {
		return getCount("select count(*) from strategylist where position=? and state=?", new String[] { position, state }) > 0;
	}

	public int strategyExistDownRecordCount(String state) {
		return getCount("select count(*) from strategylist where state=?", new String[] { state });
	}

	public void deleteStrategy(String state, String position) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		// Both state and position must match, so passing undone leaves a done record for that
		// position in place.
		db.delete("strategylist", "state=? and position=?", new String[] { state, position });
		db.close();
	}

	private int getCount(String sql, String[] args) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		// count(*) always returns one row, so reading column 0 after moveToFirst is valid.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}
}

/*
 * Keeps download records for sceneries and tracks in the downlist table, each tagged with a type
 * and a done or undone state from the constants here. Queries go through getList, which maps each
 * row to a DownInfoData, and getCount, which reads a single count. Like the writers, both open a
 * database from the helper and close it before returning. Records are identified by resource name
 * plus type, and updateState switches their state.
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
 * 景点、轨迹的下载记录（downlist 表）；攻略的下载记录见 StrategyListBiz，状态常量两者共用
 */
public class DownListBiz {
	/** 类型：景点 */
	public static final String scenic_Type = "1";
	/** 类型：轨迹 */
	public static final String track_type = "2";
	/** 状态：未下载完 */
	public static final String undone = "0";
	/** 状态：已下载完 */
	public static final String done = "1";

	private DatabaseOpeation egoDB;

	public DownListBiz(Context context) {
		this.egoDB = new DatabaseOpeation(context);
	}

	/**
	 * 某类型、某状态的记录，名称包含 name（"" 为全部）
	 */
	public List<DownInfoData> getItemes(String type, String state, String name) {
		// The name is wrapped in % for a substring LIKE match: "Lake" matches "West Lake Park",
		// and "" matches every non-null name. A % or _ typed inside name also acts as a wildcard.
		return getList("select * from downlist where type=? and state=? and resource_name like ? order by _id",
				new String[] { type, state, "%" + name + "%" });
	}

	public List<DownInfoData> getItemesByType(String type, String state) {
		return getList("select * from downlist where type=? and state=? order by _id", new String[] { type, state });
	}

	public DownInfoData getByScenicId(String scenicId) {
		List<DownInfoData> list = getList("select * from downlist where scenic_id=?", new String[] { String.valueOf(scenicId) });
		// There is no order clause, so if several records share the scenic id, which one is
		// returned is not fixed.
		return list.size() == 0 ? null : list.get(0);
	}

	public int getItemesCount(String state) {
		return getCount("select count(*) from downlist where state=?", new String[] { state });
	}

	public int getItemesCount(String state, String type) {
		return getCount("select count(*) from downlist where state=? and type=?", new String[] { state, type });
	}

	public boolean existDownRecord(String name, String type, String state) {
		return getCount("select count(*) from downlist where resource_name=? and type=? and state=?",
				new String[] { String.valueOf(name), type, state }) > 0;
	}

	/**
	 * 景点的下载记录
	 */
	public void insert(DownInfoData data, String type, String state) {
		ContentValues values = new ContentValues();
		values.put("resource_name", data.getResource_name());
		values.put("url", data.getUrl());
		values.put("scenic_id", data.getScenicId());
		values.put("city_id", data.getCityId());
		values.put("cityname", data.getCityname());
		values.put("type", type);
		values.put("state", state);
		SQLiteDatabase db = egoDB.getWritableDatabase();
		db.insert("downlist", null, values);
		db.close();
	}

	/**
	 * 轨迹的下载记录
	 */
	public void insert(String name, String type, String state, String url) {
		DownInfoData data = new DownInfoData();
		data.setResource_name(name);
		data.setUrl(url);
		// Only name and url are set on the new data object, so the scenic and city columns receive
		// whatever its getters return for unset fields.
		insert(data, type, state);
	}

	public void updateState(String name, String type, String state) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", state);
		// Matches on name and type regardless of current state, so every such record moves to the
		// new state.
		db.update("downlist", values, "resource_name=? and type=?", new String[] { String.valueOf(name), type });
		db.close();
	}

	public void delete(String type, String state, String name) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		// Type, state and name must all match, so a record in the other state is kept.
		db.delete("downlist", "type=? and state=? and resource_name=?", new String[] { type, state, String.valueOf(name) });
		db.close();
	}

	private int getCount(String sql, String[] args) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		// count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
		// count.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	private List<DownInfoData> getList(String sql, String[] args) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		List<DownInfoData> list = new ArrayList<DownInfoData>();
		while (cursor.moveToNext()) {
			DownInfoData data = new DownInfoData();
			// Only these five columns are mapped, and type and state are not copied into the
			// objects.
			data.setResource_name(cursor.getString(cursor.getColumnIndex("resource_name")));
			data.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			data.setScenicId(cursor.getString(cursor.getColumnIndex("scenic_id")));
			data.setCityId(cursor.getString(cursor.getColumnIndex("city_id")));
			data.setCityname(cursor.getString(cursor.getColumnIndex("cityname")));
			list.add(data);
		}
		cursor.close();
		db.close();
		return list;
	}
}

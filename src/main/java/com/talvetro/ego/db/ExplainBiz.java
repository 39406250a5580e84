/*
 * Reads and writes rows of the explains table, one row per narration of a scenic spot, through the
 * shared DatabaseOpeation helper, opening and closing the database on each call. saveExplain
 * replaces a row by deleting its explain_id first. getExplainData is the row mapper shared by the
 * lookups here and by the paged explain query in ScenicBiz.
 */
package com.talvetro.ego.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.model.ExplainData;

/**
 * 景点讲解表 explains 的读写
 */
public class ExplainBiz {

	private DatabaseOpeation egoDB;

	public ExplainBiz(Context context) {
		this.egoDB = new DatabaseOpeation(context);
	}

	/**
	 * 景点导览图包的下载地址，没有时为 null
	 */
	public String getMapUrl(String scenicId) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		// An aggregate with no grouping always returns exactly one row, null when the spot has no
		// explains, so moveToFirst needs no check. When rows hold different map_url values, the
		// greatest string wins.
		Cursor cursor = db.rawQuery("select max(map_url) from explains where scenery_id=?", new String[] { String.valueOf(scenicId) });
		cursor.moveToFirst();
		String mapUrl = cursor.getString(0);
		cursor.close();
		db.close();
		return mapUrl;
	}

	/**
	 * 保存从服务器取得的讲解内容
	 */
	public void Update(ExplainData data) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		// Only the content column changes, and nothing happens if the id is not stored yet.
		db.execSQL("update explains set explain_content=? where explain_id=?", new Object[] { data.getScenicContent(), data.getExplainId() });
		db.close();
	}

	/**
	 * 保存一条讲解（同一 explain_id 的旧记录被替换），mapUrl 为景点导览图包地址，idx 为讲解的顺序
	 */
	public void saveExplain(ExplainData data, String mapUrl, int idx) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		// The table has no key to replace on, so deleting first is what keeps one row per
		// explain_id.
		db.delete("explains", "explain_id=?", new String[] { String.valueOf(data.getExplainId()) });
		ContentValues values = new ContentValues();
		values.put("explain_id", data.getExplainId());
		values.put("scenery_id", data.getScenicId());
		values.put("explain_name", data.getExplainName());
		values.put("explain_content", data.getScenicContent());
		values.put("explain_img", data.getExplainImg());
		values.put("mp3_url", data.getMp3Url());
		values.put("flag", data.getFlag());
		values.put("explain_preferential", data.getExplain_preferential());
		values.put("downurl", data.getDownurl());
		values.put("map_url", mapUrl);
		values.put("lat", data.getLat());
		values.put("longs", data.getLongs());
		values.put("resource_path", data.getResourcePath());
		values.put("idx", idx);
		db.insert("explains", null, values);
		db.close();
	}

	public ExplainData getOneExplainData(ExplainData data) {
		return getExplainByExplainId(data.getExplainId());
	}

	public ExplainData getExplainByExplainId(String explainId) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from explains where explain_id=?", new String[] { String.valueOf(explainId) });
		// Only the first matching row is used, and no match gives null.
		ExplainData data = cursor.moveToFirst() ? getExplainData(cursor) : null;
		cursor.close();
		db.close();
		return data;
	}

	/**
	 * 当前行转为 ExplainData
	 */
	public static ExplainData getExplainData(Cursor cursor) {
		// Columns are looked up by name, so any select * over explains works. map_url and idx are
		// not copied into the object.
		ExplainData data = new ExplainData();
		data.setExplainId(cursor.getString(cursor.getColumnIndex("explain_id")));
		data.setScenicId(cursor.getString(cursor.getColumnIndex("scenery_id")));
		data.setExplainName(cursor.getString(cursor.getColumnIndex("explain_name")));
		data.setScenicContent(cursor.getString(cursor.getColumnIndex("explain_content")));
		data.setExplainImg(cursor.getString(cursor.getColumnIndex("explain_img")));
		data.setMp3Url(cursor.getString(cursor.getColumnIndex("mp3_url")));
		data.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
		data.setExplain_preferential(cursor.getString(cursor.getColumnIndex("explain_preferential")));
		data.setDownurl(cursor.getString(cursor.getColumnIndex("downurl")));
		data.setLat(cursor.getString(cursor.getColumnIndex("lat")));
		data.setLongs(cursor.getString(cursor.getColumnIndex("longs")));
		data.setResourcePath(cursor.getString(cursor.getColumnIndex("resource_path")));
		return data;
	}
}

/*
 * Stores the photos taken on a track in the pictures table, with location, address, creation time
 * and description. Reads are by track, optionally narrowed to one path, and descriptions are later
 * edited by path. open must be called before any other method because it sets the database field.
 */
package com.talvetro.ego.db.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;
import com.talvetro.ego.util.DateUtil;

import java.util.Date;

/**
 * 照片表 pictures：_id, track_id, path, lon, lat, alt, address, created, description
 */
public class PictureDbAdapter {
	private final Context mCtx;
	private DatabaseOpeation mDbHelper;
	private SQLiteDatabase mDb;

	public PictureDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public PictureDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseOpeation(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	// 没有描述时存文字 "null"，照片界面按此判断
	public long createPicture(int trackId, String path, double lon, double lat, double alt, String address, String desc) {
		ContentValues values = new ContentValues();
		values.put("track_id", trackId);
		values.put("path", path);
		values.put("lon", lon);
		values.put("lat", lat);
		values.put("alt", alt);
		values.put("address", address);
		values.put("created", DateUtil.parseToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// String.valueOf turns a null desc into the text "null", so this column never receives SQL
		// NULL from this method.
		values.put("description", String.valueOf(desc));
		return mDb.insert("pictures", null, values);
	}

	public Cursor getPictures(int trackId) {
		return mDb.query("pictures", null, "track_id=?", new String[] { String.valueOf(trackId) }, null, null, "_id");
	}

	public Cursor getPictures(int trackId, String path) {
		// Both the track id and the exact path must match, and results come in _id order.
		return mDb.query("pictures", null, "track_id=? and path=?", new String[] { String.valueOf(trackId), path }, null, null, "_id");
	}

	public boolean updatePicture(String path, String desc) {
		ContentValues values = new ContentValues();
		values.put("description", desc);
		// Matches on path alone, so every row with that path in any track changes. desc is stored
		// as given, without the String.valueOf conversion used on insert.
		return mDb.update("pictures", values, "path=?", new String[] { path }) > 0;
	}

	public boolean deletePictures(long trackId) {
		return mDb.delete("pictures", "track_id=?", new String[] { String.valueOf(trackId) }) > 0;
	}
}

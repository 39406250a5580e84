/*
 * Records the located points of a track in the locates table, each stamped with its creation time,
 * and later attaches a photo path and address to a point by row id. open must run before any other
 * call because it sets the helper and database fields, and close releases them through the helper.
 * Points can be deleted for one track, or, for points with no photo, across all tracks.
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
 * 定位点表 locates：_id, track_id, lon, lat, alt, picture, address, created。
 * GPS 定位点的 picture 为 "a"，拍照后改为照片路径
 */
public class LocateDbAdapter {
	private final Context mCtx;
	private DatabaseOpeation mDbHelper;
	private SQLiteDatabase mDb;

	public LocateDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public LocateDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseOpeation(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long createLocate(int trackId, double lon, double lat, double alt, String picture, String address) {
		ContentValues values = new ContentValues();
		values.put("track_id", trackId);
		values.put("lon", lon);
		values.put("lat", lat);
		values.put("alt", alt);
		values.put("picture", picture);
		values.put("address", address);
		// created uses the fixed-width "yyyy-MM-dd HH:mm:ss" form, so these strings sort in time
		// order.
		values.put("created", DateUtil.parseToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		return mDb.insert("locates", null, values);
	}

	public Cursor getTrackAllLocates(int trackId) {
		return mDb.query("locates", null, "track_id=?", new String[] { String.valueOf(trackId) }, null, null, "_id");
	}

	// 把照片关联到定位点
	public boolean updateLocate(int rowId, String picture, String address) {
		ContentValues values = new ContentValues();
		values.put("picture", picture);
		values.put("address", address);
		// True only when a row with that _id existed and was changed.
		return mDb.update("locates", values, "_id=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	// 清掉所有未关联照片的 GPS 定位点
	public boolean deleteTrackAllLocates() {
		// No track filter is applied, so GPS points without a photo are removed from every track.
		return mDb.delete("locates", "picture=?", new String[] { "a" }) > 0;
	}

	public boolean deleteTrackAllLocates(long trackId) {
		return mDb.delete("locates", "track_id=?", new String[] { String.valueOf(trackId) }) > 0;
	}
}

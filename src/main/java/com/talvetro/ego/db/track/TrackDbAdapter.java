/*
 * Keeps the tracks table. A track is created with name, description, path, state and creation
 * time, and its other columns are filled in stages by the numbered update methods: the
 * end-of-tracking summary stamps the current time as ended, while an import supplies both times
 * itself. Every update goes through the private update helper, keyed by _id. open must run before
 * any call.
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
 * 轨迹表 tracks：_id, name, description, icon, media, distance, created, ended, path, state
 */
public class TrackDbAdapter {
	private final Context mCtx;
	private DatabaseOpeation mDbHelper;
	private SQLiteDatabase mDb;

	public TrackDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public TrackDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseOpeation(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	// 新建轨迹，state 1 表示正在跟踪
	public long createTrack(String name, String desc, int state, String path) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("description", desc);
		values.put("created", DateUtil.parseToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		values.put("path", path);
		values.put("state", state);
		// icon, media, distance and ended are left unset here and are written later by
		// updateTrack2 or updateTrack3.
		return mDb.insert("tracks", null, values);
	}

	// 全部轨迹（参数不作筛选）
	public Cursor getAllTracks(long id) {
		return mDb.query("tracks", null, null, null, null, null, "_id");
	}

	public Cursor getTrack(long id) {
		Cursor cursor = mDb.query("tracks", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		// The cursor is left on the matching row, and an unknown id gives an empty cursor.
		cursor.moveToFirst();
		return cursor;
	}

	public boolean updateTrack(long id, String name, String desc) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("description", desc);
		return update(id, values);
	}

	// 结束跟踪时写入封面、照片数、距离，并记下结束时间
	public boolean updateTrack2(long id, String icon, int media, String distance, int state) {
		ContentValues values = new ContentValues();
		values.put("icon", icon);
		values.put("media", media);
		values.put("distance", distance);
		values.put("ended", DateUtil.parseToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		values.put("state", state);
		return update(id, values);
	}

	// 导入轨迹
	public boolean updateTrack3(long id, String icon, int media, String distance, String created, String ended) {
		ContentValues values = new ContentValues();
		values.put("icon", icon);
		values.put("media", media);
		values.put("distance", distance);
		values.put("created", created);
		values.put("ended", ended);
		// Unlike updateTrack2, state is left unchanged, and the supplied created and ended strings
		// replace the stored times.
		return update(id, values);
	}

	public boolean updateTrack4(long id, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		return update(id, values);
	}

	public boolean deleteTrack(long id) {
		return mDb.delete("tracks", "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	private boolean update(long id, ContentValues values) {
		// Returns false when no row has that _id, so callers can detect a missing track.
		return mDb.update("tracks", values, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}
}

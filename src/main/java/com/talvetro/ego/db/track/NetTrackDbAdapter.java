/*
 * Maps downloaded track ids to a name and local path in net_tracks, with lookup by name or by
 * track id and deletion by track id. open must be called first to get the writable database, and
 * close releases it through the helper.
 */
package com.talvetro.ego.db.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;

/**
 * 网络下载的轨迹表 net_tracks：_id, track_id, name, path
 */
public class NetTrackDbAdapter {
	private final Context mCtx;
	private DatabaseOpeation mDbHelper;
	private SQLiteDatabase mDb;

	public NetTrackDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public NetTrackDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseOpeation(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long createNetTrack(String trackId, String name, String path) {
		ContentValues values = new ContentValues();
		values.put("track_id", trackId);
		values.put("name", name);
		values.put("path", path);
		return mDb.insert("net_tracks", null, values);
	}

	public Cursor getNetTrack(String name) {
		// The cursor is left before its first row, unlike the track-id lookup, so the caller must
		// move it.
		return mDb.query("net_tracks", null, "name=?", new String[] { name }, null, null, null);
	}

	public Cursor getNetTrack(long trackId) {
		Cursor cursor = mDb.query("net_tracks", null, "track_id=?", new String[] { String.valueOf(trackId) }, null, null, null);
		// Puts the cursor on the first match. When nothing matches, the cursor is empty and
		// moveToFirst returns false, so check before reading.
		cursor.moveToFirst();
		return cursor;
	}

	public boolean deleteNetTrack(long trackId) {
		return mDb.delete("net_tracks", "track_id=?", new String[] { String.valueOf(trackId) }) > 0;
	}
}

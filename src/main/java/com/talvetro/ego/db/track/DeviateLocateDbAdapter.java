/*
 * Stores and reads the start and end coordinates of deviation segments recorded against a track in
 * the deviate_locates table. Call open before any other method, since it creates the helper and
 * writable database the others use, and call close afterwards, which closes through that helper.
 */
package com.talvetro.ego.db.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;

/**
 * 偏轨表 deviate_locates：_id, track_id, 起点 s_lon, s_lat, s_alt, 终点 e_lon, e_lat, e_alt
 */
public class DeviateLocateDbAdapter {
	private final Context mCtx;
	private DatabaseOpeation mDbHelper;
	private SQLiteDatabase mDb;

	public DeviateLocateDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public DeviateLocateDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseOpeation(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long createDeviateLocate(int trackId, double sLon, double sLat, double sAlt, double eLon, double eLat, double eAlt) {
		ContentValues values = new ContentValues();
		values.put("track_id", trackId);
		values.put("s_lon", sLon);
		values.put("s_lat", sLat);
		values.put("s_alt", sAlt);
		values.put("e_lon", eLon);
		values.put("e_lat", eLat);
		values.put("e_alt", eAlt);
		return mDb.insert("deviate_locates", null, values);
	}

	public Cursor getAllDeviateLocates(int trackId) {
		// Rows come back in insertion order by _id, and the caller owns the cursor and must close
		// it.
		return mDb.query("deviate_locates", null, "track_id=?", new String[] { String.valueOf(trackId) }, null, null, "_id");
	}

	public boolean deleteAllDeviateLocates(long trackId) {
		return mDb.delete("deviate_locates", "track_id=?", new String[] { String.valueOf(trackId) }) > 0;
	}
}

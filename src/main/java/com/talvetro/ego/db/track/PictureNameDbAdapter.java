/*
 * Manages the picture_names table, whose first row holds the photo counter, with insert, full
 * listing, and lookup and update by row id. open must be called first to get the writable
 * database.
 */
package com.talvetro.ego.db.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;

/**
 * 照片编号表 picture_names：_id, name（第 1 行保存照片计数）
 */
public class PictureNameDbAdapter {
	private final Context mCtx;
	private DatabaseOpeation mDbHelper;
	private SQLiteDatabase mDb;

	public PictureNameDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public PictureNameDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseOpeation(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long createPictureName(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return mDb.insert("picture_names", null, values);
	}

	public Cursor getAllPictureName() {
		return mDb.query("picture_names", null, null, null, null, null, "_id");
	}

	public Cursor getPictureName(long rowId) {
		Cursor cursor = mDb.query("picture_names", null, "_id=?", new String[] { String.valueOf(rowId) }, null, null, null);
		// Leaves the cursor on the row if it exists. An unknown rowId gives an empty cursor and
		// moveToFirst returns false, so check before reading.
		cursor.moveToFirst();
		return cursor;
	}

	public boolean updatePictureName(long rowId, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return mDb.update("picture_names", values, "_id=?", new String[] { String.valueOf(rowId) }) > 0;
	}
}

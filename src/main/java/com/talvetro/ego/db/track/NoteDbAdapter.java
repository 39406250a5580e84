/*
 * Stores text notes for a track in the notes table, each with a creation time that an import can
 * overwrite later. open must come before the other calls, because it sets the database they use.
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
 * 游记表 notes：_id, track_id, text, created
 */
public class NoteDbAdapter {
	private final Context mCtx;
	private DatabaseOpeation mDbHelper;
	private SQLiteDatabase mDb;

	public NoteDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public NoteDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseOpeation(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long createNote(int trackId, String text) {
		ContentValues values = new ContentValues();
		values.put("track_id", trackId);
		values.put("text", text);
		values.put("created", DateUtil.parseToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		return mDb.insert("notes", null, values);
	}

	// 导入时改回原来的记录时间
	public boolean updateNote(int trackId, String text, String created) {
		ContentValues values = new ContentValues();
		values.put("created", created);
		// Rows are matched on track and exact text, so every note in that track with identical
		// text gets the same created value. Returns true if at least one row matched.
		return mDb.update("notes", values, "track_id=? and text=?", new String[] { String.valueOf(trackId), text }) > 0;
	}

	public Cursor getNotes(int trackId) {
		// Ordered by _id, which is insertion order.
		return mDb.query("notes", null, "track_id=?", new String[] { String.valueOf(trackId) }, null, null, "_id");
	}

	public boolean deleteNote(int noteId) {
		return mDb.delete("notes", "_id=?", new String[] { String.valueOf(noteId) }) > 0;
	}
}

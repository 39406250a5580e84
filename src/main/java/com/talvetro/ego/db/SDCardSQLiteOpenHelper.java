/*
 * Follows SQLiteOpenHelper's create/upgrade flow for a database file kept under
 * GlobalStatic.baseSaveUrl. getWritableDatabase caches one open connection. When it opens the
 * file, it compares the stored version with the requested one and, inside a transaction, runs
 * onCreate for a new file (version 0) or onUpgrade for any other mismatch, including a lower
 * requested version. close drops the cache so the next call reopens the file.
 */
package com.talvetro.ego.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.talvetro.ego.model.GlobalStatic;

import java.io.File;

/**
 * 与 SQLiteOpenHelper 用法相同，但数据库文件放在 SD 卡的 GlobalStatic.baseSaveUrl 目录下
 */
public abstract class SDCardSQLiteOpenHelper {

	private final String mName;
	private final CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase;

	public SDCardSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		File dir = new File(GlobalStatic.baseSaveUrl);
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, mName).getPath(), mFactory);
		int version = db.getVersion();
		// 版本不同时建表或升级
		if (version != mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				// The version is set inside the transaction, so if onCreate or onUpgrade throws,
				// the version stays unchanged and the step runs again on the next open.
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		mDatabase = db;
		return db;
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

/*
 * Tracks items in the loads table with name, path, size and a poistion value. After open, callers
 * insert a row, update its poistion by name, list all rows, fetch one by name or delete by name.
 * Name is the only lookup key.
 */
package com.talvetro.ego.db.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class LoadDbAdapter extends DbAdapter {
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String PATH = "path";
	public static final String SIZE = "size";
	public static final String POISTION = "poistion";
	public static final String TABLE_NAME = "loads";
	private final Context mCtx;
	
	private SQLiteDatabase mDb;
	private DbAdapter.DatabaseHelper mDbHelper;
	public LoadDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}
	public LoadDbAdapter open() throws SQLException
	{
		mDbHelper = new DbAdapter.DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	public void close() throws SQLException
	{
		mDbHelper.close();
	}
	//保存 
	public long createLoad(String name,String path,String size,String poistion)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, name);
		initialValues.put(PATH, path);
		initialValues.put(SIZE, size);
		initialValues.put(POISTION, poistion);
		// Returns the new row id, or -1 on failure; an existing row with the same name is not
		// replaced.
		return mDb.insert(TABLE_NAME, null, initialValues);
	}
	//更新位置
	public boolean updateLoad(String name,String poistion) throws SQLException
	{
		ContentValues args = new ContentValues();
		args.put(POISTION, poistion);
		// Changes poistion in every row with this name. It returns false when none match, and in
		// that case no row is created.
		return (mDb.update(TABLE_NAME, args, NAME+"=?", new String[]{String.valueOf(name)}) > 0);
	}
	//获得所有的
	public Cursor getLoads() throws SQLException
	{
		return mDb.query(true, TABLE_NAME, new String[]{ID,NAME,PATH,SIZE,POISTION}, null, null, null, null, null, null);
	}
	//获得电子书
	public Cursor getLoad(String loadname) throws SQLException
	{
		// With no matching name, moveToFirst returns false and reading a column throws, so check
		// the cursor first.
		Cursor mCursor = mDb.query(true, TABLE_NAME, new String[]{ID,NAME,PATH,SIZE,POISTION}, NAME+"=?", new String[]{String.valueOf(loadname)}, null, null, null, null);
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	//删除
	public boolean deleteLoad(String name) throws SQLException
	{
		// True if at least one row with this name was removed.
		return mDb.delete(TABLE_NAME, NAME+"=?", new String[]{String.valueOf(name)}) > 0;
	}
}

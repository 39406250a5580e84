/*
 * Keeps the library list in the librarys table. Each row records an entry's position, name, path,
 * description, strategy id, picture path and mode. Callers open the adapter, then add entries with
 * createLibrary, read them all or one by position, delete by name, and use isStratgyExist to check
 * whether a strategy id is stored.
 */
package com.talvetro.ego.db.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class LibraryDbAdapter extends DbAdapter{
	public static final String ID = "_id";
	public static final String POSITION = "position";
	public static final String NAME = "name";
	public static final String PATH = "path";
	public static final String STRATEGY_ID = "strategy_id";
	public static final String DESC = "desc";
	public static final String STRATEGY_IMG_PATH = "strategy_img_path";
	public static final String MODE = "mode";
	public static final String TABLE_NAME = "librarys";
	private final Context mCtx;
	
	private SQLiteDatabase mDb;
	private DbAdapter.DatabaseHelper mDbHelper;
	public LibraryDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}
	public LibraryDbAdapter open() throws SQLException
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
	public long createLibrary(int position,String name,String path,String desc,String strategy_id,String strategy_img_path,int mode)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(POSITION, position);
		initialValues.put(NAME, name);
		initialValues.put(PATH, path);
		initialValues.put(DESC, desc);
		initialValues.put(STRATEGY_ID, strategy_id);
		initialValues.put(STRATEGY_IMG_PATH, strategy_img_path);
		initialValues.put(MODE, mode);
		return mDb.insert(TABLE_NAME, null, initialValues);
	}
	//返回所有的
	public Cursor getLibrarys() throws SQLException
	{
		// strategy_id is stored but is not among the columns selected here or in getLibrary;
		// isStratgyExist is the only method that reads it.
		return mDb.query(true, TABLE_NAME, new String[]{ID,POSITION,NAME,PATH,DESC,STRATEGY_IMG_PATH,MODE},null, null, null, null, null, null);
	}
	//获得电子书
	public Cursor getLibrary(int position) throws SQLException
	{
		// position is an INTEGER column, so SQLite compares the bound text as a number. Position 3
		// is sent as "3" and matches the stored 3. With no match, moveToFirst returns false.
		Cursor mCursor = mDb.query(true, TABLE_NAME, new String[]{ID,POSITION,NAME,PATH,DESC,STRATEGY_IMG_PATH,MODE},POSITION+"=?", new String[]{String.valueOf(position)}, null, null, null, null);
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	//删除
		public boolean deleteLibrary(String ebookname)
		{
			// Matches on the name column and removes every row with that name.
			return mDb.delete(TABLE_NAME, NAME+"=?", new String[]{String.valueOf(ebookname)}) > 0;
		}
		
		public boolean isStratgyExist(String stratgy_id) {
			boolean isexit=true;
			String sql="select strategy_id from librarys where strategy_id =? ";
			Cursor cursor =mDb.rawQuery(sql, new String[]{stratgy_id});
			String temp=null;
			// The loop keeps the value from the last row, but any matching row with a non-empty id
			// is enough.
			while (cursor.moveToNext()) {
				temp=cursor.getString(cursor.getColumnIndex(STRATEGY_ID));
			}
			cursor.close();
			// No row, a null value or an empty string all give false; for example, a row stored
			// with strategy_id "" counts as absent.
			if(temp==null ||temp.equals(""))
			isexit=false;
			return isexit;
		}
}

/*
 * Writes and reads the catalog entries of an e-book in the ebookcatalogs table. Each row holds one
 * content item with its picture URL, indexes, info, color and show flag. After open, rows are
 * added one at a time and fetched singly by e-book and content name or all together for one
 * e-book. Delete removes every row of one e-book at once.
 */
package com.talvetro.ego.db.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class EbookCatelogDbAdapter extends DbAdapter {
	public static final String ID = "_id";
	public static final String EBOOkNAME = "ebook_name";
	public static final String CONTENTNAME = "content_name";
	public static final String CONTENT_PIC_URL = "content_pic_url";
	public static final String INFO_INDEXES = "info_indexes";
	public static final String INFO_PIC_URL = "info_pic_url";
	public static final String CONTENT_INFO = "content_info";
	public static final String CONTENT_COLOR = "content_color";
	public static final String ISSHOW = "is_show";
	public static final String TABLE_NAME = "ebookcatalogs";
	private final Context mCtx;
	
	private SQLiteDatabase mDb;
	private DbAdapter.DatabaseHelper mDbHelper;
	public EbookCatelogDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}
	/**
	 * Must run before any query. It builds a fresh helper and writable database on each call.
	 */
	public EbookCatelogDbAdapter open() throws SQLException
	{
		mDbHelper = new DbAdapter.DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	public void close() throws SQLException
	{
		mDbHelper.close();
	}
	//新建
	public long createEbookCatelog(String ebookname,String content_name,String content_pic_url,String info_indexes,String info_pic_url,String content_info,String content_color,String is_show)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(EBOOkNAME, ebookname);
		initialValues.put(CONTENTNAME, content_name);
		initialValues.put(CONTENT_PIC_URL, content_pic_url);
		initialValues.put(INFO_INDEXES, info_indexes);
		initialValues.put(INFO_PIC_URL, info_pic_url);
		initialValues.put(CONTENT_INFO, content_info);
		initialValues.put(CONTENT_COLOR, content_color);
		initialValues.put(ISSHOW, is_show);
		// Returns the new row id, or -1 on failure. A second row with the same e-book and content
		// name is inserted as a separate row.
		return mDb.insert(TABLE_NAME, null, initialValues);
	}
	//根据电子书名称和内容名称来查询
	public Cursor getEbookCatelog(String ebookname,String content_name) throws SQLException
	{
		// Both names must match. With several matches the cursor sits on the first. With none,
		// moveToFirst returns false and the cursor has no current row.
		Cursor mCursor = mDb.query(true, TABLE_NAME, new String[]{ID,EBOOkNAME,CONTENTNAME,CONTENT_PIC_URL,INFO_INDEXES,INFO_PIC_URL,CONTENT_INFO,CONTENT_COLOR,ISSHOW}, EBOOkNAME+"=? and "+CONTENTNAME+"=?", new String[]{String.valueOf(ebookname),String.valueOf(content_name)}, null, null, null, null);
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	//所有
	public Cursor getEbookCatelogs(String ebookname) throws SQLException
	{
		// Unlike getEbookCatelog, this cursor is returned without moveToFirst, so callers start
		// before the first row and step with moveToNext. No ORDER BY is given, so the row order is
		// left to SQLite.
		return mDb.query(true, TABLE_NAME, new String[]{ID,EBOOkNAME,CONTENTNAME,CONTENT_PIC_URL,INFO_INDEXES,INFO_PIC_URL,CONTENT_INFO,CONTENT_COLOR,ISSHOW}, EBOOkNAME+"=?", new String[]{String.valueOf(ebookname)}, null, null, null, null);
	}
	//删除
	public boolean deleteEbookCatelogs(String ebookname) throws SQLException
	{
		// Removes every catalog row of the e-book; false if there were none.
		return  (mDb.delete(TABLE_NAME, EBOOkNAME+"=?", new String[]{String.valueOf(ebookname)}) > 0);
	} 
}

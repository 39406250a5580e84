/*
 * Holds the pages of each e-book in the ebookpages table, one row per page, identified by e-book
 * name and info_indexes. The adapter opens the shared guide database through
 * DbAdapter.DatabaseHelper. Callers insert pages with createEbookPage, read one page or every page
 * of a book, and delete all pages of a book at once. Every method after the constructor needs open
 * to have been called first.
 */
package com.talvetro.ego.db.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class EbookPagesDbAdapter extends DbAdapter {
	public static final String ID = "_id";
	public static final String CONTENTNAME = "content_name";
	public static final String EBOOkNAME = "ebook_name";
	public static final String INFO_INDEXES = "info_indexes";
	public static final String INFO_PIC_URL = "info_pic_url";
	public static final String CONTENT_INFO = "content_info";
	public static final String INFO_TITLE = "info_title";
	public static final String CONTENT_TYPE = "content_type";
	public static final String CONTENT_COLOR = "content_color";
	public static final String CONTENT_PIC_URL = "content_pic_url";
	public static final String TABLE_NAME = "ebookpages";
	private final Context mCtx;
	private SQLiteDatabase mDb;
	private DbAdapter.DatabaseHelper mDbHelper;
	public EbookPagesDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}
	public EbookPagesDbAdapter open() throws SQLException
	{
		// A new helper per open call; close releases only the helper held by the latest open.
		mDbHelper = new DbAdapter.DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	public void close() throws SQLException
	{
		mDbHelper.close();
	}
	//保存 INFO_INDEXES,INFO_PIC_URL,CONTENT_INFO,INFO_TITLE,CONTENTNAME,CONTENT_PIC_URL,CONTENT_TYPE,CONTENT_COLOR
	public long createEbookPage(String ebookname,String info_indexes,String info_pic_url,String content_info,String info_title,String content_name,String content_pic_url,String content_type,String content_color)
	{
		// The column each value lands in is set by these put calls through the constants, not by
		// argument position, so callers must pass arguments in the parameter order shown.
		ContentValues initialValues = new ContentValues();
		initialValues.put(EBOOkNAME, ebookname);
		initialValues.put(INFO_INDEXES, info_indexes);
		initialValues.put(INFO_PIC_URL, info_pic_url);
		initialValues.put(CONTENT_INFO, content_info);
		initialValues.put(INFO_TITLE, info_title);
		initialValues.put(CONTENTNAME, content_name);
		initialValues.put(CONTENT_PIC_URL, content_pic_url);
		initialValues.put(CONTENT_TYPE, content_type);
		initialValues.put(CONTENT_COLOR, content_color);
		// Returns the new row id, or -1 if the insert fails.
		return mDb.insert(TABLE_NAME, null, initialValues);
	}
	//返回某电子的某页内容
	public Cursor getEbookPage(String ebookname,String info_indexes) throws SQLException
	{
		// info_indexes is a text column and the argument is bound as text, so the index must match
		// the stored text exactly; for example, "3" does not match a stored "03". With no match,
		// moveToFirst returns false.
		Cursor mCursor = mDb.query(true, TABLE_NAME, new String[]{ID,EBOOkNAME,INFO_INDEXES,INFO_PIC_URL,CONTENT_INFO,INFO_TITLE,CONTENTNAME,CONTENT_PIC_URL,CONTENT_TYPE,CONTENT_COLOR},EBOOkNAME+"=? and "+ INFO_INDEXES+"=?", new String[]{String.valueOf(ebookname),String.valueOf(info_indexes)}, null, null, null, null);
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	//返回这本书的所有的章节
		public Cursor getEbookPages(String ebookname) throws SQLException
		{
			// Returned without moveToFirst and without ORDER BY, so callers iterate from before
			// the first row, in whatever order SQLite yields.
			return mDb.query(true, TABLE_NAME, new String[]{ID,EBOOkNAME,INFO_INDEXES,INFO_PIC_URL,CONTENT_INFO,INFO_TITLE,CONTENTNAME,CONTENT_PIC_URL,CONTENT_TYPE,CONTENT_COLOR},EBOOkNAME+"=?", new String[]{String.valueOf(ebookname)}, null, null, null, null);
		}
	//删除这个电子书的所有的页面
	public boolean deleteEbookPages(String ebookname) throws SQLException
	{
		// Deletes every page row of this e-book; true only if at least one existed.
		return (mDb.delete(TABLE_NAME, EBOOkNAME+"=?", new String[]{String.valueOf(ebookname)}) > 0);
	}
}

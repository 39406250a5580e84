/*
 * Stores and reads reading bookmarks in the bookmarkers table of the shared guide database, with
 * one row per insert keyed by e-book name. Call open before any other method, because it builds a
 * DatabaseHelper and keeps its writable database in mDb; call close when done. The query, update
 * and delete methods all match rows on ebook_name.
 */
package com.talvetro.ego.db.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

/**
 * Extends DbAdapter so that the inner DatabaseHelper can be created with this object as its
 * enclosing instance.
 */
public class BookMarkerDbAdapter extends DbAdapter {
	public static final String ID = "_id";
	public static final String EBOOkNAME = "ebook_name";
	public static final String POSITION = "position";
	public static final String PAGEID = "page_id";
	public static final String CREATED = "created_at";
	public static final String TABLE_NAME = "bookmarkers";
	private final Context mCtx;
	
	private SQLiteDatabase mDb;
	private DbAdapter.DatabaseHelper mDbHelper;
	public BookMarkerDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}
	/**
	 * Each call makes a new helper and database handle. Any other method called before open fails
	 * on the null mDb.
	 */
	public BookMarkerDbAdapter open() throws SQLException
	{
		mDbHelper = new DbAdapter.DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() throws SQLException
	{
		mDbHelper.close();
	}
	
	//新建书签
	public long createBookMarker(String ebookname,String position,String page_id)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(EBOOkNAME, ebookname);
		initialValues.put(POSITION, position);
		initialValues.put(PAGEID, page_id);
		Calendar now = Calendar.getInstance(); 
		// No field is zero-padded. So the fifth day of March at 09:03:07 is stored as
		// "<year>-3-5 9:3:7", and this text does not sort in time order.
		String created = now.get(Calendar.YEAR)+"-"+(now.get(Calendar.MONTH)+1)+"-"+now.get(Calendar.DAY_OF_MONTH)+" "+now.get(Calendar.HOUR_OF_DAY)+":"+now.get(Calendar.MINUTE)+":"+now.get(Calendar.SECOND);
		initialValues.put(CREATED, created);
		// Returns the new row id, or -1 if the insert fails.
		return mDb.insert(TABLE_NAME, null, initialValues);
	}
	//查询书签
		public Cursor getBookMarker(String ebookname)
		{
			// DISTINCT has no effect here because _id is selected and is unique. With no match,
			// moveToFirst returns false and the cursor has no current row, so check getCount
			// before reading. A null name becomes the text "null" through String.valueOf.
			Cursor mCursor = mDb.query(true, TABLE_NAME, new String[]{ID,EBOOkNAME,POSITION,PAGEID,CREATED}, EBOOkNAME+"=?", new String[]{String.valueOf(ebookname)}, null, null, null, null);
			if(mCursor != null)
			{
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	//所有书签
	public Cursor getBookMarkers() throws SQLException
	{
		return mDb.query(TABLE_NAME, new String[]{ID,EBOOkNAME,POSITION,PAGEID,CREATED}, null, null, null, null, null);
	}
	//修改书签
	public boolean updateBookMarker(String ebookname,String page_id) throws SQLException
	{
		ContentValues args = new ContentValues();
		args.put(PAGEID, page_id);
		Calendar now = Calendar.getInstance(); 
		// Uses the same unpadded format as createBookMarker, so created_at becomes the time of the
		// last update.
		String created = now.get(Calendar.YEAR)+"-"+(now.get(Calendar.MONTH)+1)+"-"+now.get(Calendar.DAY_OF_MONTH)+" "+now.get(Calendar.HOUR_OF_DAY)+":"+now.get(Calendar.MINUTE)+":"+now.get(Calendar.SECOND);
		args.put(CREATED, created);
		// Every row with this e-book name gets the new page id; true means at least one row
		// changed.
		return (mDb.update(TABLE_NAME, args, EBOOkNAME+"=?", new String[]{String.valueOf(ebookname)}) > 0);
	}
	//删除书签
	public boolean deleteBookMarker(String ebookname)
	{
		return mDb.delete(TABLE_NAME, EBOOkNAME+"=?", new String[]{String.valueOf(ebookname)}) > 0;
	}
}

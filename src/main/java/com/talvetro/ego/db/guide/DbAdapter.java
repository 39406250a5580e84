/*
 * Defines the guide.db schema at version 2 and the helper that each table adapter in this package
 * uses to open it. Each adapter subclasses DbAdapter and builds its own DatabaseHelper. Its
 * onCreate makes six tables: loads, librarys, ebookcatalogs, ebookpages, bookmarkers and
 * provinceStrategy. Its onUpgrade drops all six and rebuilds them, so stored rows do not survive a
 * version change.
 */
package com.talvetro.ego.db.guide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.SDCardSQLiteOpenHelper;

public class DbAdapter {

	/**
	 * Passed to the helper's constructor as the schema version, together with the file name below.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "guide.db";
	
	public DbAdapter()
	{	
	}
	
	/**
	 * Not static, so creating one needs an enclosing DbAdapter. The subclasses supply themselves
	 * as that instance when they write new DbAdapter.DatabaseHelper(ctx).
	 */
	public class DatabaseHelper extends SDCardSQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME,null,DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Every table except provinceStrategy gets an autoincrement _id primary key. All six
			// carry ten spare text columns, attribute1 to attribute10, which the adapters in these
			// files never read or write. The column here is spelled poistion, and
			// LoadDbAdapter.POISTION uses the same spelling, so the two must change together.
			String loads_sql = "CREATE TABLE loads (_id INTEGER primary key autoincrement, name text "
			+",path text "
			+", size text "
			+",poistion text "
			+",attribute1 text "
			+",attribute2 text "
			+",attribute3 text "
			+",attribute4 text "
			+",attribute5 text "
			+",attribute6 text "
			+",attribute7 text "
			+",attribute8 text "
			+",attribute9 text "
			+",attribute10 text );";
			db.execSQL(loads_sql);
			// position and mode are INTEGER columns; all other non-id columns are text.
			String librarys_sql = "CREATE TABLE librarys (_id INTEGER primary key autoincrement, position INTEGER "
			+",name text "
			+",path text "
			+",strategy_id text "
			+",desc text "
			+",strategy_img_path text "
			+",mode INTEGER "
			+",attribute1 text "
			+",attribute2 text "
			+",attribute3 text "
			+",attribute4 text "
			+",attribute5 text "
			+",attribute6 text "
			+",attribute7 text "
			+",attribute8 text "
			+",attribute9 text "
			+",attribute10 text );";
			db.execSQL(librarys_sql);
			String ebookcatelog_sql = "CREATE TABLE ebookcatalogs (_id INTEGER primary key autoincrement, ebook_name text "
			+",content_name text "
			+",content_pic_url text "
			+",info_indexes text "
			+",info_pic_url text "
			+",content_info text "
			+",content_color text "
			+",is_show text "
			+",attribute1 text "
			+",attribute2 text "
			+",attribute3 text "
			+",attribute4 text "
			+",attribute5 text "
			+",attribute6 text "
			+",attribute7 text "
			+",attribute8 text "
			+",attribute9 text "
			+",attribute10 text );";
			db.execSQL(ebookcatelog_sql);
			String ebookpage_sql =  "CREATE TABLE ebookpages (_id INTEGER primary key autoincrement, ebook_name text "
			+",info_indexes text "
			+",info_pic_url text "
			+",content_info text "
			+",info_title text "
			+",content_name text "
			+",content_pic_url text "
			+",content_type text "
			+",content_color text "
			+",attribute1 text "
			+",attribute2 text "
			+",attribute3 text "
			+",attribute4 text "
			+",attribute5 text "
			+",attribute6 text "
			+",attribute7 text "
			+",attribute8 text "
			+",attribute9 text "
			+",attribute10 text );";
			db.execSQL(ebookpage_sql);
			
			// Column names here must match the constants in BookMarkerDbAdapter, which writes
			// ebook_name, position, page_id and created_at.
			String bookmarker_sql = "CREATE TABLE bookmarkers (_id INTEGER primary key autoincrement, ebook_name text "
			+",position text "
			+",page_id text "
			+",created_at text "
			+",attribute1 text "
			+",attribute2 text "
			+",attribute3 text "
			+",attribute4 text "
			+",attribute5 text "
			+",attribute6 text "
			+",attribute7 text "
			+",attribute8 text "
			+",attribute9 text "
			+",attribute10 text );";
			db.execSQL(bookmarker_sql);
			
				// Unlike the other five tables, this one has no _id column.
				String provinceStrategy_sql = "CREATE TABLE provinceStrategy(city_id text "
					+",download_url text "
					+",introduction text "
					+",strategy_date text "
					+",strategy_img_path text "
					+",strategy_name text "
					+",strategy_id text "		
					+",update_date text "
					+",province_id text "
					+",loc_img_path text "
					+",version text "
					+",download_count text "
					+",download_size text "
					+",attribute1 text "
					+",attribute2 text "
					+",attribute3 text "
					+",attribute4 text "
					+",attribute5 text "
					+",attribute6 text "
					+",attribute7 text "
					+",attribute8 text "
					+",attribute9 text "
					+",attribute10 text );";

					db.execSQL(provinceStrategy_sql);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// IF EXISTS keeps each drop from failing on a table that was never created. No table
			// references another, so the drop order does not matter.
			db.execSQL("DROP TABLE IF EXISTS loads;");
			db.execSQL("DROP TABLE IF EXISTS librarys;");
			db.execSQL("DROP TABLE IF EXISTS ebookcatalogs;");
			db.execSQL("DROP TABLE IF EXISTS ebookpages;");
			db.execSQL("DROP TABLE IF EXISTS bookmarkers;");
			db.execSQL("DROP TABLE IF EXISTS provinceStrategy;");
			// Rebuilds the tables empty whatever oldVersion and newVersion are.
			onCreate(db);
		}
	}
}

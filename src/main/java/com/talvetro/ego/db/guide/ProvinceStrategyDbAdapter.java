/*
 * Stores and reads province guide records in the provinceStrategy SQLite table. Callers must call
 * open() before any other method, because open() creates the helper and the writable database held
 * in mDb, and close() later closes that helper. insertOrUpdate checks whether the strategy_id
 * already exists and hands off to the private insert or update, which write the same thirteen
 * columns. The read methods map rows back into ProvinceStrategy by column name, and getUpdateDate
 * reports the largest update_date cached for one province.
 */
package com.talvetro.ego.db.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.modle.guide.ProvinceStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:省份攻略 </p>
 */
public class ProvinceStrategyDbAdapter extends DbAdapter {

	/**
	 * Every query and write in this class targets this table; the constants below are its column
	 * names and are reused in both the SQL strings and the ContentValues keys.
	 */
	public static final String TABLE_NAME = "provinceStrategy";
	
	public static final String CITY_ID = "city_id";
	public static final String PROVINCE_ID = "province_id";//省份id
	public static final String STRATEGY_NAME = "strategy_name";
	public static final String STRATEGY_ID = "strategy_id";
	public static final String STRATEGY_DATE = "strategy_date";
	public static final String VERSION = "version";
	public static final String INTRODUCTION = "introduction";
	public static final String UPDATE_DATE = "update_date";
	public static final String STRATEGY_IMG_PATH = "strategy_img_path";
	public static final String DOWNLOAD_URL = "download_url";
	public static final String LOC_IMG_PATH = "loc_img_path";
	/**
	 * Holds the download_count column name, which reads copy into setDownloads.
	 */
	public static final String DownloadCount = "download_count";
	public static final String DownloadSIZE = "download_size";

	/**
	 * Context kept only so open() can build a DatabaseHelper later.
	 */
	private Context mCtx;
	/**
	 * Null until open() runs, so calling any query or write first fails on a null reference.
	 */
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;

	public ProvinceStrategyDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Builds a new helper on each call and returns this, so a caller can write new
	 * ProvinceStrategyDbAdapter(ctx).open() in one expression.
	 */
	public ProvinceStrategyDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * 
	 * 插入或者修改
	 * @param pro
	 * @return
	 */
	public boolean insertOrUpdate(ProvinceStrategy pro) {
		// Selects only the id column, because the result is used just to decide between insert and
		// update.
		String sql = "select " + STRATEGY_ID + " from " + TABLE_NAME + " where " + STRATEGY_ID + " =? ";//查询该攻略是否已存在

		Cursor cursor = this.mDb.rawQuery(sql, new String[] {pro.getStrategy_id() });

		String strategyId = null;

		// Any matching row leaves strategyId set; with several matches, the last one read wins,
		// which does not change the decision.
		while (cursor.moveToNext()) {
			strategyId = cursor.getString(cursor.getColumnIndex(STRATEGY_ID));
		}
		cursor.close();
		// A stored id that is null or empty counts as absent, so the record is inserted rather
		// than updated.
		if (strategyId != null && !"".equals(strategyId)) {
			return update(pro);
		} else {
			return insert(pro);
		}
	}

	
	public void close() throws SQLException {
		mDbHelper.close();
	}

	/**
	 * 添加
	 * @param pro
	 * @return
	 */
	private boolean insert(ProvinceStrategy pro) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CITY_ID, pro.getCityid());
		initialValues.put(STRATEGY_NAME, pro.getStrategy_name());
		initialValues.put(STRATEGY_ID, pro.getStrategy_id());
		initialValues.put(STRATEGY_DATE, pro.getStrategy_date());
		initialValues.put(VERSION, pro.getVersion());
		initialValues.put(INTRODUCTION, pro.getIntroduction());
		initialValues.put(UPDATE_DATE, pro.getUpdate_date());
		initialValues.put(STRATEGY_IMG_PATH, pro.getStrategy_img_path());
		initialValues.put(DOWNLOAD_URL, pro.getDownload_url());
		initialValues.put(PROVINCE_ID, pro.getProvinceId());
		initialValues.put(LOC_IMG_PATH, pro.getLocImgPath());
		initialValues.put(DownloadCount, pro.getDownloads());
		initialValues.put(DownloadSIZE, pro.getBownloadSize());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so a positive result
		// means a row was written.
		return mDb.insert(TABLE_NAME, null, initialValues) > 0;
	}

	/**
	 * 修改
	 * @param pro
	 * @return
	 */
	private boolean update(ProvinceStrategy pro) throws SQLException {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CITY_ID, pro.getCityid());
		initialValues.put(STRATEGY_NAME, pro.getStrategy_name());
		initialValues.put(STRATEGY_ID, pro.getStrategy_id());
		initialValues.put(STRATEGY_DATE, pro.getStrategy_date());
		initialValues.put(VERSION, pro.getVersion());
		initialValues.put(INTRODUCTION, pro.getIntroduction());
		initialValues.put(UPDATE_DATE, pro.getUpdate_date());
		initialValues.put(STRATEGY_IMG_PATH, pro.getStrategy_img_path());
		initialValues.put(DOWNLOAD_URL, pro.getDownload_url());
		initialValues.put(PROVINCE_ID, pro.getProvinceId());
		initialValues.put(LOC_IMG_PATH, pro.getLocImgPath());
		initialValues.put(DownloadCount, pro.getDownloads());
		initialValues.put(DownloadSIZE, pro.getBownloadSize());
		// Matches rows by strategy_id and returns true only when at least one row changed; every
		// duplicate with that id gets the same values.
		return mDb.update(TABLE_NAME, initialValues, STRATEGY_ID + "=?",
				new String[] { pro.getStrategy_id() }) > 0;
	}


	/**
	 * 使用ID查詢
	 * @param id
	 * @return
	 */
	public ProvinceStrategy getProStrategyById(String id) {
		ProvinceStrategy pro = null;
		String sql = "select * from " + TABLE_NAME + " where "
				+ STRATEGY_ID + " =? ";

		Cursor cursor = this.mDb.rawQuery(sql, new String[] { id });

		// Returns null when no row matches; if several rows share the id, later rows overwrite the
		// fields of the same object. The city id and local image path are not read back here.
		while (cursor.moveToNext()) {
			if (pro == null) {
				pro = new ProvinceStrategy();
			}
			pro.setStrategy_id(cursor.getString(cursor.getColumnIndex(STRATEGY_ID)));
			pro.setStrategy_name(cursor.getString(cursor.getColumnIndex(STRATEGY_NAME)));
			pro.setDownload_url(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
			pro.setIntroduction(cursor.getString(cursor.getColumnIndex(INTRODUCTION)));
			pro.setStrategy_date(cursor.getString(cursor.getColumnIndex(STRATEGY_DATE)));
			pro.setStrategy_img_path(cursor.getString(cursor.getColumnIndex(STRATEGY_IMG_PATH)));
			pro.setUpdate_date(cursor.getString(cursor.getColumnIndex(UPDATE_DATE)));
			pro.setDownloads(cursor.getString(cursor.getColumnIndex(DownloadCount)));
			pro.setVersion(cursor.getString(cursor.getColumnIndex(VERSION)));
			pro.setProvinceId(cursor.getString(cursor.getColumnIndex(PROVINCE_ID)));
			pro.setBownloadSize(cursor.getString(cursor.getColumnIndex(DownloadSIZE)));
		}
		cursor.close();

		return pro;
	}
	
	/**
	 * 
	 * @param province_id 省id
	 * @return 攻略
	 */
	public List<ProvinceStrategy> getStrategyByProvinceId(String province_id) {
		List<ProvinceStrategy> list = new ArrayList<ProvinceStrategy>();

		String sql = "select * from " + TABLE_NAME + " where " + PROVINCE_ID + " =? ";

		Cursor cursor = this.mDb.rawQuery(sql, new String[] { province_id });

		// Builds one new object per matching row, so an unknown province gives an empty list, not
		// null.
		while (cursor.moveToNext()) {
			ProvinceStrategy pro = new ProvinceStrategy();
			pro.setStrategy_id(cursor.getString(cursor.getColumnIndex(STRATEGY_ID)));
			pro.setStrategy_name(cursor.getString(cursor.getColumnIndex(STRATEGY_NAME)));
			pro.setDownload_url(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
			pro.setIntroduction(cursor.getString(cursor.getColumnIndex(INTRODUCTION)));
			pro.setStrategy_date(cursor.getString(cursor.getColumnIndex(STRATEGY_DATE)));
			pro.setStrategy_img_path(cursor.getString(cursor.getColumnIndex(STRATEGY_IMG_PATH)));
			pro.setUpdate_date(cursor.getString(cursor.getColumnIndex(UPDATE_DATE)));
			pro.setDownloads(cursor.getString(cursor.getColumnIndex(DownloadCount)));
			pro.setVersion(cursor.getString(cursor.getColumnIndex(VERSION)));
			pro.setProvinceId(cursor.getString(cursor.getColumnIndex(PROVINCE_ID)));
			pro.setBownloadSize(cursor.getString(cursor.getColumnIndex(DownloadSIZE)));
			list.add(pro);
		}
		cursor.close();

		return list;
	}
	
	
	/**
	 * 查询该省份已缓存攻略中最新的更新时间
	 * @return
	 */
	public String getUpdateDate(String province_id) {
		
		String update_time = "";
		
		// The alias lets getColumnIndex(UPDATE_DATE) find the aggregate column by its usual name.
		String sql = "select max(" + UPDATE_DATE + ") as "+ UPDATE_DATE +" from " + TABLE_NAME + " where "
			+ PROVINCE_ID +" =?";
		Cursor cursor = this.mDb.rawQuery(sql, new String[] { province_id });
		while(cursor.moveToNext()){
			// An aggregate without GROUP BY always returns exactly one row, so a province with no
			// cached guides yields null here rather than the empty initial value.
			update_time = cursor.getString(cursor.getColumnIndex(UPDATE_DATE));
		}
        
		cursor.close();

		return update_time;
	} 

}

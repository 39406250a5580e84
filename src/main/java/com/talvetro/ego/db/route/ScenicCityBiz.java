/*
 * Stores destination entries in the destination table and reads them back, filtered by province,
 * mtype or remark. insertOrUpdateDestination upserts by destination_id. The read methods share
 * getList to map rows into DestinationData, and each opens and closes its own database handle.
 * getCityId resolves a name fragment to a single id.
 */
package com.talvetro.ego.db.route;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;
import com.talvetro.ego.model.route.DestinationData;

import java.util.ArrayList;
import java.util.List;

public class ScenicCityBiz {
	/**
	 * Asked for a database anew in every method, so no handle outlives a call.
	 */
	private DatabaseOpeation egoDB;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ScenicCityBiz(Context context) {
		this.egoDB = new DatabaseOpeation(context);
	}

	/**
	 * Upserts one destination keyed by destination_id, returning -1 for null input and 1
	 * otherwise. The update branch rewrites every column except the key. The idx column that the
	 * reads sort by is neither written nor read here.
	 */
	public int insertOrUpdateDestination(DestinationData destination) {
		if (null != destination) {
			String sql = "select destination_id from destination where destination_id=?";
			SQLiteDatabase db = egoDB.getWritableDatabase();
			Cursor cursor = db.rawQuery(sql,
					new String[] { destination.getDestinationId() });
			List<String> list = new ArrayList<String>(1);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("destination_id")));
			}
			cursor.close();
			if (list.size() == 0) {
				sql = "insert into destination(destination_id, destination_name,province_id, remark, mtype,  update_date) values(?,?,?,?,?,?)";
				Object[] objParams = new Object[] { destination.getDestinationId(), destination.getDestinationName(),
						destination.getProvideId(), destination.getRemark(), destination.getType(),
						destination.getUpdateTimes() };
				db.execSQL(sql, objParams);
			} else {
				sql = "update destination set destination_name=?, province_id=?, remark=?, mtype=?, update_date=? where destination_id=?";
				Object[] objParams = new Object[] { destination.getDestinationName(), destination.getProvideId(),
						destination.getRemark(), destination.getType(), destination.getUpdateTimes(),
						destination.getDestinationId() };
				db.execSQL(sql, objParams);
			}
			db.close();

		} else {
			return -1;
		}
		return 1;

	}

	/**
	 * String.valueOf turns a null argument into the text "null", so the bind never receives null.
	 * Rows come back in ascending idx order.
	 */
	public List<DestinationData> getCity(String provide_Id, String type){
		SQLiteDatabase database = egoDB.getWritableDatabase();
		String sql = "select * from destination where province_id=? and mtype=? order by idx asc";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(provide_Id), String.valueOf(type) });
		List<DestinationData> cityList = getList(cursor);
		database.close();
		return cityList;
	}
	
	/**
	 * Selects by an exact remark match, also ordered by idx.
	 */
	public List<DestinationData> getBeginCitys(String reamrk){
		SQLiteDatabase database = egoDB.getWritableDatabase();
		String sql = "select * from destination where remark=? order by idx";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(reamrk) });
		List<DestinationData> cityList = getList(cursor);
		database.close();
		return cityList;
	}
	
	/**
	 * Returns all destinations of a province grouped by mtype. The query leaves the order within
	 * one mtype unspecified.
	 */
	public List<DestinationData> getDestinationDatas(String province_id) {
		SQLiteDatabase database = egoDB.getWritableDatabase();
		String sql = "select * from destination where province_id=? order by mtype";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(province_id) });
		List<DestinationData> cityList = getList(cursor);
		database.close();
		return cityList;
	}
	
	/**
	 * Closes the cursor itself, so callers only close the database.
	 */
	private List<DestinationData> getList(Cursor cursor) {
		List<DestinationData> destinationDatas = new ArrayList<DestinationData>();
		while (cursor.moveToNext()) {
			DestinationData destinationData = new DestinationData();
			destinationData.setDestinationId(cursor.getString(cursor.getColumnIndex("destination_id")));
			destinationData.setDestinationName(cursor.getString(cursor.getColumnIndex("destination_name")));
			destinationData.setUpdateTimes(cursor.getString(cursor.getColumnIndex("update_date")));
			destinationData.setProvideId(cursor.getString(cursor.getColumnIndex("province_id")));
			destinationData.setType(cursor.getString(cursor.getColumnIndex("mtype")));
			destinationData.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
			destinationDatas.add(destinationData);
		}
		cursor.close();
		return destinationDatas;
	}

	/**
	 * 通过城市名称得到城市唯一id
	 * 
	 * @param cityName
	 * @return
	 */
	public String getCityId(String cityName) {
		// Returned unchanged unless exactly one match is found.
		String cityId = "-5";
		SQLiteDatabase database = egoDB.getReadableDatabase();
		// Substring match limited to mtype 1. A cityName of "an" hits every such name containing
		// "an", and two or more hits yield the default just as zero hits do.
		String sql = "select  destination_id from destination where destination_name like ? and mtype=1";
		Cursor cursor = database.rawQuery(sql, new String[] { "%" + cityName
				+ "%" });
		List<DestinationData> destinationDatas = new ArrayList<DestinationData>();
		while (cursor.moveToNext()) {
			DestinationData destinationData = new DestinationData();
			destinationData.setDestinationId(cursor.getString(cursor
					.getColumnIndex("destination_id")));
			destinationDatas.add(destinationData);
		}
		if(destinationDatas.size() == 1){
			cityId = destinationDatas.get(0).getDestinationId();
		}
		cursor.close();
		database.close();
		return cityId;
	}

}

/*
 * Lists cities from the destination table, limited to mtype "1", for several pickers. Hot cities
 * and ticket-hot cities are ordered by idx, all cities by pinyin, and a province's cities go to a
 * callback instead of being returned. Every query goes through getList, which opens the database,
 * maps the id, name, province id and pinyin of each row, then closes it.
 */
package com.talvetro.ego.db.scenic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.common.CityDataReadyInterface;
import com.talvetro.ego.db.DatabaseOpeation;
import com.talvetro.ego.model.CityData;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表，取自 destination 表中 mtype 为 1 的记录
 */
public class CityBiz {

	private DatabaseOpeation egoDB;

	public CityBiz(Context context) {
		this.egoDB = new DatabaseOpeation(context);
	}

	/** 热门城市 */
	public List<CityData> getHotCity() {
		return getList("select * from destination where mtype=? and hot=? order by idx", "1", "1");
	}

	/** 全部城市，按拼音排序 */
	public List<CityData> getAllCity() {
		return getList("select * from destination where mtype=? order by city_py", "1");
	}

	/** 门票打折的热门城市 */
	public List<CityData> getOrderHotCity() {
		return getList("select * from destination where mtype=? and order_hot=? order by idx", "1", "1");
	}

	/** 某省的城市，结果交给 callback */
	public void getCityByProvinceId(CityData cityData, CityDataReadyInterface callback) {
		// The callback is called on the calling thread before this method returns.
		callback.nofifyWhenCityDataReady(getList("select * from destination where mtype=? and province_id=? order by idx", "1",
				String.valueOf(cityData.getProvinceId())));
	}

	private List<CityData> getList(String sql, String... args) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		List<CityData> list = new ArrayList<CityData>();
		// An empty result gives an empty list, never null.
		while (cursor.moveToNext()) {
			CityData city = new CityData();
			city.setCityId(cursor.getString(cursor.getColumnIndex("destination_id")));
			city.setCityName(cursor.getString(cursor.getColumnIndex("destination_name")));
			city.setProvinceId(cursor.getString(cursor.getColumnIndex("province_id")));
			city.setCity_py(cursor.getString(cursor.getColumnIndex("city_py")));
			list.add(city);
		}
		cursor.close();
		db.close();
		return list;
	}
}

/*
 * Data access for the scenic spots and free scenic spots of a city, their per-city totals, and
 * their narrations. Paged lists read scenic or free_scenic joined with downzip, so each spot
 * carries its offline bundle state. When the first page is empty, the city's data is fetched from
 * the server as XML and handed to ScenicUpdateBiz, which is given this object as its store, and
 * then the page is read again. City names are turned into ids through destination. Each query
 * opens and closes its own connection.
 */
package com.talvetro.ego.db.scenic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.common.AppConfig;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.InfoOfScenicDataReadyInterface;
import com.talvetro.ego.common.ScenicOfCityDataReadyInterface;
import com.talvetro.ego.db.DatabaseOpeation;
import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.model.ExplainData;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.model.ScenicTotal;
import com.talvetro.ego.service.biz.impl.ScenicUpdateBiz;
import com.talvetro.ego.util.XmlUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 景点（scenic）、免费景点（free_scenic）及其总数的读取；城市名与城市 id 的对照取自 destination 表
 */
public class ScenicBiz {

	private Context context;
	private DatabaseOpeation egoDB;

	public ScenicBiz(Context context) {
		this.context = context;
		this.egoDB = new DatabaseOpeation(context);
	}

	/**
	 * 城市的景点，按 mOffset、pageSize 分页，结果交给 callback；
	 * 本地没有时从服务器取下保存后再读，无网络时交回 null
	 */
	public void getScenicList(ScenicData scenicData, ScenicOfCityDataReadyInterface callback) throws Exception {
		// 3 and 4 are the xmlType values sent to the server for the scenic and free lists.
		callback.nofifyWhenCityScenicDataReady(getList("scenic", 3, scenicData));
	}

	public void getFreeScenicList(ScenicData scenicData, ScenicOfCityDataReadyInterface callback) throws Exception {
		callback.nofifyWhenCityScenicDataReady(getList("free_scenic", 4, scenicData));
	}

	public ScenicTotal getTotal(String cityId) {
		return getTotal("scenic_total", cityId);
	}

	public ScenicTotal getFreeTotal(String cityId) {
		return getTotal("free_scenic_total", cityId);
	}

	public String getMaxUpdateTime(String cityId) {
		return getString("select max(update_date) from scenic where city_id=?", cityId);
	}

	public String getMaxFreeUpdateTime(String cityId) {
		return getString("select max(update_date) from free_scenic where city_id=?", cityId);
	}

	public int getCountByCityId(String cityId, String flag) {
		// count(*) always returns one row, so parseInt gets a number, e.g. "0" for an unknown
		// city.
		return Integer.parseInt(getString("select count(*) from scenic where city_id=? and flag=?", cityId, flag));
	}

	public int getFreeCountByCityId(String cityId, String flag) {
		return Integer.parseInt(getString("select count(*) from free_scenic where city_id=? and flag=?", cityId, flag));
	}

	/**
	 * 按城市名（不带“市”）取城市 id，没有时为 null
	 */
	public String getCityIdByName(String cityName) {
		// mtype "1" limits the match to the city rows seeded in DatabaseOpeation.
		return getString("select destination_id from destination where destination_name=? and mtype=?", cityName, "1");
	}

	/**
	 * 与 getCityIdByName 相同：由城市名得到城市 id
	 */
	public String getScenicNameById(String cityName) {
		return getCityIdByName(cityName);
	}

	/**
	 * 景点的讲解，主讲解（flag 为 1）在前，分页交给 callback
	 */
	public void getExplainsByScenicId(ScenicData scenicData, InfoOfScenicDataReadyInterface callback, int offset, int pageSize,
			boolean isFirst) throws Exception {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		// Higher flags come first, then idx keeps the saved order. limit offset,count pages the
		// result, e.g. offset 10 with page size 10 returns the 11th to 20th rows.
		Cursor cursor = db.rawQuery("select * from explains where scenery_id=? order by flag desc, idx limit ?,?", new String[] {
				String.valueOf(scenicData.getScenicId()), String.valueOf(offset), String.valueOf(pageSize) });
		List<ExplainData> list = new ArrayList<ExplainData>();
		while (cursor.moveToNext()) {
			list.add(ExplainBiz.getExplainData(cursor));
		}
		cursor.close();
		db.close();
		// The callback runs on the calling thread and gets an empty list when the spot has no
		// explains.
		callback.nofifyWhenInfoOfScenicDataReady(list);
	}

	/**
	 * 保存服务器取得的景点（免费时存入 free_scenic）及城市的景点总数，同一景点、同一城市的旧记录被替换
	 */
	public void saveScenicList(List<ScenicData> list, ScenicTotal total, boolean isFree) {
		String table = isFree ? "free_scenic" : "scenic";
		SQLiteDatabase db = egoDB.getWritableDatabase();
		for (ScenicData s : list) {
			// The table has no key, so delete then insert replaces a spot by scenic_id. Stored
			// spots not in the list are kept.
			db.delete(table, "scenic_id=?", new String[] { String.valueOf(s.getScenicId()) });
			ContentValues values = new ContentValues();
			values.put("scenic_id", s.getScenicId());
			values.put("scenic_name", s.getScenicName());
			values.put("city_id", s.getCityId());
			values.put("city_name", s.getCityName());
			values.put("province_id", s.getProvinceId());
			values.put("scenic_img", s.getScenicImg());
			values.put("scenic_ticket", s.getScenic_ticket());
			values.put("scenic_audio_type", s.getScenicAudioType());
			values.put("scenic_address", s.getScenic_address());
			values.put("scenic_phone", s.getScenic_phone());
			values.put("downurl", s.getDownurl());
			values.put("gratis_type", s.getGratis_type());
			values.put("longs", s.getLongs());
			values.put("lat", s.getLat());
			values.put("update_date", s.getUpdateDateTimes());
			values.put("idx", s.getIdx());
			// Every saved row gets AppConfig.SCENIC_FLAG_DETAIL, and getCountByCityId counts rows
			// by this flag.
			values.put("flag", AppConfig.SCENIC_FLAG_DETAIL);
			db.insert(table, null, values);
		}
		String totalTable = isFree ? "free_scenic_total" : "scenic_total";
		db.delete(totalTable, "city_id=?", new String[] { String.valueOf(total.getCityId()) });
		ContentValues values = new ContentValues();
		values.put("city_id", total.getCityId());
		values.put("totle", total.getTotle());
		values.put("update_time", total.getUpdateTime());
		db.insert(totalTable, null, values);
		db.close();
	}

	public String getAudioExplainContent(String explainId) {
		return getString("select explain_content from explains where explain_id=?", explainId);
	}

	private List<ScenicData> getList(String table, int xmlType, ScenicData scenicData) throws Exception {
		// A given city id wins; otherwise the name is looked up. An unknown name gives null, which
		// the query binds as the text "null".
		String cityId = scenicData.getCityId() != null ? scenicData.getCityId() : getCityIdByName(scenicData.getCityName());
		List<ScenicData> list = query(table, cityId, scenicData);
		// Only an empty first page triggers a fetch. An empty later page, e.g. at mOffset 20, just
		// means the list has ended.
		if (list.size() == 0 && scenicData.getmOffset() == 0) {
			if (!CommonUtil.checkNetwork(context)) {
				return null;
			}
			// Network and parse failures propagate to the caller, because nothing here catches
			// them.
			String xml = XmlUtil.HttpURlConn(new URL("http://mobile.tourapp.example/searchXml.do?xmlType=" + xmlType + "&cityid=" + cityId), true);
			ScenicUpdateBiz scenicUpdateBiz = new ScenicUpdateBiz();
			// The parser gets this ScenicBiz before parsing, and the query below then reads
			// whatever the parse stored.
			scenicUpdateBiz.setDBBiz(this);
			scenicUpdateBiz.parseXml(xml, true);
			list = query(table, cityId, scenicData);
		}
		return list;
	}

	private List<ScenicData> query(String table, String cityId, ScenicData scenicData) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		// The left join keeps spots without a downzip row, and their down_flag is null. The table
		// name is concatenated, and getList passes only the two fixed table names.
		Cursor c = db.rawQuery("select s.*, d.flag as down_flag from " + table + " s left join downzip d on s.scenic_id=d.scenic_id "
				+ "where s.city_id=? order by s.idx limit ?,?", new String[] { String.valueOf(cityId),
				String.valueOf(scenicData.getmOffset()), String.valueOf(scenicData.getPageSize()) });
		List<ScenicData> list = new ArrayList<ScenicData>();
		while (c.moveToNext()) {
			ScenicData s = new ScenicData();
			s.setScenicId(c.getString(c.getColumnIndex("scenic_id")));
			s.setScenicName(c.getString(c.getColumnIndex("scenic_name")));
			s.setCityId(c.getString(c.getColumnIndex("city_id")));
			s.setCityName(c.getString(c.getColumnIndex("city_name")));
			s.setProvinceId(c.getString(c.getColumnIndex("province_id")));
			s.setScenicImg(c.getString(c.getColumnIndex("scenic_img")));
			s.setScenic_ticket(c.getString(c.getColumnIndex("scenic_ticket")));
			s.setScenicAudioType(c.getString(c.getColumnIndex("scenic_audio_type")));
			s.setScenic_address(c.getString(c.getColumnIndex("scenic_address")));
			s.setScenic_phone(c.getString(c.getColumnIndex("scenic_phone")));
			s.setDownurl(c.getString(c.getColumnIndex("downurl")));
			s.setGratis_type(c.getString(c.getColumnIndex("gratis_type")));
			s.setLongs(c.getString(c.getColumnIndex("longs")));
			s.setLat(c.getString(c.getColumnIndex("lat")));
			s.setUpdateDateTimes(c.getString(c.getColumnIndex("update_date")));
			s.setIdx(c.getInt(c.getColumnIndex("idx")));
			s.setScenicDownFlag(c.getString(c.getColumnIndex("down_flag")));
			list.add(s);
		}
		c.close();
		db.close();
		return list;
	}

	private ScenicTotal getTotal(String table, String cityId) {
		// When there is no total row, the result has only the city id set.
		ScenicTotal st = new ScenicTotal();
		st.setCityId(cityId);
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery("select totle, update_time from " + table + " where city_id=?", new String[] { String.valueOf(cityId) });
		if (cursor.moveToFirst()) {
			st.setTotle(cursor.getInt(0));
			st.setUpdateTime(cursor.getString(1));
		}
		cursor.close();
		db.close();
		return st;
	}

	/**
	 * 查询结果第一行第一列，没有时为 null
	 */
	private String getString(String sql, String... args) {
		// Each argument is replaced in place by String.valueOf, so null becomes the text "null"
		// instead of making the bind fail.
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(args[i]);
		}
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		// Only the first column of the first row is read. A SQL NULL there also comes back as
		// null.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return value;
	}
}

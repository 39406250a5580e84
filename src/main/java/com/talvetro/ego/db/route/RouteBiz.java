/*
 * Caches tour routes and their per-day itineraries in two SQLite tables, route and routeday,
 * through the DatabaseOpeation helper. insertOrUpdateDestination is the write path: it checks
 * whether the line_id already exists, then either inserts or overwrites the route row, and then
 * writes each day keyed by line_id and day_id. The image fields pass through GZipUtil before
 * storage. getRouteById reverses that compression when it reads a full record, and it also loads
 * the route's days. The list and date queries filter by start city and by destination city or
 * scenery, choosing the column from a type flag of "1" or "2".
 */
package com.talvetro.ego.db.route;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;
import com.talvetro.ego.model.route.RouteData;
import com.talvetro.ego.model.route.RouteDay;
import com.talvetro.ego.util.GZipUtil;

import java.util.ArrayList;
import java.util.List;

public class RouteBiz {

	/**
	 * Asked for a database afresh in each method, and most public methods close that database
	 * before returning, so no connection is held between calls.
	 */
	private DatabaseOpeation egoDB;

	/**
	 * Compresses the mobile_img and sdcard_img values on write and expands them on read. The same
	 * instance serves every method.
	 */
	private GZipUtil gz;

	public RouteBiz(Context context) {
		this.egoDB = new DatabaseOpeation(context);
		gz = new GZipUtil();
	}

	/**
	 * Upserts one route and its days, keyed by line_id. Returns -1 for a null record and 1
	 * otherwise. SQL errors surface as exceptions from execSQL, not as a return code.
	 */
	public int insertOrUpdateDestination(RouteData record) {
		if (null != record) {
			// Existence probe: any row with this line_id sends the record down the update branch.
			String sql = "select line_id from route where line_id=?";
			SQLiteDatabase db = egoDB.getWritableDatabase();
			Cursor cursor = db.rawQuery(sql,
					new String[] { record.getLine_id() });
			List<String> list = new ArrayList<String>(1);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("line_id")));
			}
			cursor.close();
			if (list.size() == 0) {
				// New route: all 22 columns are bound by position, so the order of objParams must
				// match this column list exactly.
				sql = "insert into route(line_id, line_name,line_price,start_date,have_arrangement,start_city,destination_city , scenery_name,charge,mobile_img,characteristic,guide_arrangement,update_type,created_by,update_by,create_date,update_date,indexes,line_phone,start_city_id,destination_city_id,scenery_id ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// A null or empty mobile_img is stored as an empty string rather than compressed,
				// and getList relies on that to skip unGZip.
				Object[] objParams = new Object[] { record.getLine_id(),
						record.getLine_name(), record.getLinePrice(),
						record.getStart_date(), record.getHave_arrangement(),
						record.getStart_city(), record.getDestination_city(),
						record.getScenery_name(), record.getCharge(),
						(null != record.getMobile_img() && !"".equals(record
								.getMobile_img())) ? gz.gZip(record
								.getMobile_img()) : "",
						record.getCharacteristic(),
						record.getGuide_arrangement(),
						record.getUpdate_type(), record.getCreated_by(),
						record.getUpdate_by(), record.getCreate_date(),
						record.getUpdate_date(), record.getIndexes(),
						record.getLine_phone(), record.getStart_city_id(),
						record.getDestination_city_id(), record.getScenery_id() };
				db.execSQL(sql, objParams);
				// Each day is written under the parent record's line_id, not under any line_id the
				// RouteDay may carry. A null day list stores the route with no days.
				List<RouteDay> days = record.getDays();
				if (null != days) {
					sql = "insert into routeday(day_id,line_id,day_title,day_content) values(?,?,?,?)";
					for (RouteDay day : days) {
						db.execSQL(sql, new Object[] { day.getDay_id(),
								record.getLine_id(), day.getDay_title(),
								day.getDay_content() });
					}
				}
			} else {
				// Existing route: every column except line_id is overwritten, created_by and
				// create_date included. line_id is bound last, for the where clause.
				sql = "update route set line_name=?, line_price=?,start_date=?,have_arrangement=?,start_city=?,destination_city=?,scenery_name=? ,charge =?,mobile_img=?,characteristic=?,guide_arrangement=?,update_type=?,created_by=?,update_by=? ,create_date=?,update_date=?,indexes=?,line_phone=?,start_city_id=?,destination_city_id=?,scenery_id=? where line_id=?";
				Object[] objParams = new Object[] {
						record.getLine_name(),
						record.getLinePrice(),
						record.getStart_date(),
						record.getHave_arrangement(),
						record.getStart_city(),
						record.getDestination_city(),
						record.getScenery_name(),
						record.getCharge(),
						null != record.getMobile_img()
								&& !"".equals(record.getMobile_img()) ? gz
								.gZip(record.getMobile_img()) : "",
						record.getCharacteristic(),
						record.getGuide_arrangement(),
						record.getUpdate_type(), record.getCreated_by(),
						record.getUpdate_by(), record.getCreate_date(),
						record.getUpdate_date(), record.getIndexes(),
						record.getLine_phone(), record.getStart_city_id(),
						record.getDestination_city_id(), record.getScenery_id(),
						record.getLine_id(), };
				db.execSQL(sql, objParams);

				// day
				List<RouteDay> routedays = record.getDays();
				// Days are merged one at a time. A day whose (line_id, day_id) pair is already
				// stored has its title and content updated, and a new pair is inserted. Stored
				// days that are missing from the list are left in place.
				if (null != routedays) {
					for (int i = 0; i < routedays.size(); i++) {
						// A fresh array is built for each day because the two statements bind
						// day_id at different positions: first for the insert, last for the
						// update.
						objParams = new Object[4];
						if (!isDayExist(record.getLine_id(),
								routedays.get(i).getDay_id())) {
							sql = "insert into routeday(day_id,line_id,day_title,day_content) values(?,?,?,?)";
							objParams[0] = routedays.get(i).getDay_id();
							objParams[1] = record.getLine_id();
							objParams[2] = routedays.get(i).getDay_title();
							objParams[3] = routedays.get(i).getDay_content();
							db.execSQL(sql, objParams);
						} else {
							// 更新
							sql = "update routeday set day_title=?,day_content=? where line_id=? and day_id =?";
							objParams[0] = routedays.get(i).getDay_title();
							objParams[1] = routedays.get(i).getDay_content();
							objParams[2] = record.getLine_id();
							objParams[3] = routedays.get(i).getDay_id();
							db.execSQL(sql, objParams);
						}
					}
				}
			}
			db.close();
		} else {
			return -1;
		}
		return 1;
	}

	/**
	 * Reports whether routeday holds a row for this line and day pair. It runs once per day in the
	 * update branch, so a route with 5 days issues 5 extra queries.
	 */
	private boolean isDayExist(String line_id, String day_id) {
		// a null id never matches a row
		if (line_id == null || day_id == null) {
			return false;
		}
		String sql = "select line_id from routeday where line_id=? and day_id=?";
		SQLiteDatabase db = egoDB.getReadableDatabase();
		List<String> list = new ArrayList<String>(1);
		Cursor cursor = db.rawQuery(sql, new String[] { line_id, day_id });
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex("line_id")));
		}
		cursor.close();
		if (list.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Lists the routes of one destination city, filling only line_id, line_name and start_city.
	 * The limit always starts at offset 0 and takes curpage * pagesize rows. So curpage 3 with
	 * pagesize 10 returns the first 30 rows, with every earlier page included.
	 */
	public List<RouteData> getRouteDatas(String destination_city_id,
			int curpage, int pagesize) {
		String sql = "select line_id, line_name,start_city from route where destination_city_id =? limit ?,? ";
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { destination_city_id,
				"0", curpage * pagesize + "" });
		List<RouteData> routeDatas = new ArrayList<RouteData>();
		while (cursor.moveToNext()) {
			RouteData routeData = new RouteData();
			routeData.setLine_id(cursor.getString(cursor
					.getColumnIndex("line_id")));
			routeData.setLine_name(cursor.getString(cursor
					.getColumnIndex("line_name")));
			routeData.setStart_city(cursor.getString(cursor
					.getColumnIndex("start_city")));
			routeDatas.add(routeData);
		}
		cursor.close();
		db.close();
		return routeDatas;
	}

	/**
	 * @param start_city_id
	 * @param destination_id
	 * @param type
	 * @return
	 */
	public List<RouteData> getRouteDatas(String start_city_id,
			String destination_id, String type, int curpage, int pagesize) {
		// Type "1" filters by destination_city_id and type "2" by scenery_id, both bound from
		// destination_id. The row limit follows the same 0, curpage * pagesize rule as the
		// single-city overload.
		String sql = "";
		if ("1".equals(type)) {
			sql = "select line_id, line_name,start_city from route where start_city_id =? and destination_city_id=? limit ?,? ";
		} else if ("2".equals(type)) {
			sql = "select line_id, line_name,start_city from route where start_city_id =? and scenery_id=? limit ?,? ";
		}
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { start_city_id,
				destination_id, "0", curpage * pagesize + "" });
		List<RouteData> routeDatas = new ArrayList<RouteData>();
		while (cursor.moveToNext()) {
			RouteData routeData = new RouteData();
			routeData.setLine_id(cursor.getString(cursor
					.getColumnIndex("line_id")));
			routeData.setLine_name(cursor.getString(cursor
					.getColumnIndex("line_name")));
			routeData.setStart_city(cursor.getString(cursor
					.getColumnIndex("start_city")));
			routeDatas.add(routeData);
		}
		cursor.close();
		db.close();
		return routeDatas;
	}

	/**
	 * Loads the full record for one line_id through getList, including decompressed images and its
	 * days. Returns null when no row matches, and also when more than one row does.
	 */
	public RouteData getRouteById(String line_id) {
		new RouteData();
		String sql = "select line_id, line_name,line_price,start_date,have_arrangement,start_city,destination_city ,scenery_name,charge,mobile_img,characteristic,guide_arrangement,update_type,created_by,update_by,create_date,update_date,indexes,line_phone,sdcard_img from route where line_id=?";
		SQLiteDatabase db = egoDB.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { line_id });
		List<RouteData> routeDatas = getList(cursor);
		cursor.close();
		db.close();
		if (routeDatas.size() == 1)
			return routeDatas.get(0);
		else
			return null;
	}

	/**
	 * Stores a compressed copy of the image string in sdcard_img for an existing route, with a
	 * null or empty string stored as an empty string. An unknown line_id updates no rows and
	 * raises no error.
	 */
	public void insertRouteImg(String line_id, String sdcareImg) {
		String sql = "update route set sdcard_img=? where line_id=?";
		SQLiteDatabase db = egoDB.getWritableDatabase();
		Object[] objParams = new Object[] {
				null != sdcareImg && !"".equals(sdcareImg) ? gz
						.gZip(sdcareImg) : "", line_id };
		db.execSQL(sql, objParams);
		db.close();
	}

	/**
	 * Maps every cursor row to a full RouteData. The cursor must include each column read here,
	 * sdcard_img too, because getColumnIndex returns -1 for a missing column and getString then
	 * fails. The cursor is left open for the caller to close. Each row also costs one extra
	 * routeday query through setRouteDay.
	 */
	private List<RouteData> getList(Cursor cursor) {
		List<RouteData> routeDatas = new ArrayList<RouteData>();
		while (cursor.moveToNext()) {
			RouteData routeData = new RouteData();
			routeData.setLine_id(cursor.getString(cursor
					.getColumnIndex("line_id")));
			routeData.setLine_name(cursor.getString(cursor
					.getColumnIndex("line_name")));
			routeData.setLine_phone(cursor.getString(cursor
					.getColumnIndex("line_phone")));
			routeData.setLinePrice(cursor.getString(cursor
					.getColumnIndex("line_price")));
			routeData.setStart_date(cursor.getString(cursor
					.getColumnIndex("start_date")));
			routeData.setHave_arrangement(cursor.getString(cursor
					.getColumnIndex("have_arrangement")));
			routeData.setStart_city(cursor.getString(cursor
					.getColumnIndex("start_city")));
			routeData.setDestination_city(cursor.getString(cursor
					.getColumnIndex("destination_city")));
			routeData.setScenery_name(cursor.getString(cursor
					.getColumnIndex("scenery_name")));
			routeData.setCharge(cursor.getString(cursor.getColumnIndex("charge")));
			String mobImg = cursor.getString(cursor
					.getColumnIndex("mobile_img"));
			// Empty stored images stay null on the RouteData instead of being passed to unGZip.
			if (null != mobImg && !"".equals(mobImg)) {
				routeData.setMobile_img(gz.unGZip(mobImg));
			}
			routeData.setCharacteristic(cursor.getString(cursor
					.getColumnIndex("characteristic")));
			routeData.setGuide_arrangement(cursor.getString(cursor
					.getColumnIndex("guide_arrangement")));
			routeData.setUpdate_type(cursor.getString(cursor
					.getColumnIndex("update_type")));
			routeData.setCreated_by(cursor.getString(cursor
					.getColumnIndex("created_by")));
			routeData.setUpdate_by(cursor.getString(cursor
					.getColumnIndex("update_by")));
			routeData.setCreate_date(cursor.getString(cursor
					.getColumnIndex("create_date")));
			routeData.setUpdate_date(cursor.getString(cursor
					.getColumnIndex("update_date")));
			routeData.setIndexes(cursor.getString(cursor
					.getColumnIndex("indexes")));
			String sdImg = cursor.getString(cursor.getColumnIndex("sdcard_img"));
			if (null != sdImg && !"".equals(sdImg)) {
				routeData.setSdcard_img(gz.unGZip(sdImg));
			}
			setRouteDay(routeData);
			routeDatas.add(routeData);
		}
		return routeDatas;
	}

	/**
	 * Attaches the route's days, filling line_id, title and content. When the route has no days,
	 * an empty list is set rather than null.
	 */
	private void setRouteDay(RouteData routeData) {
		String sql = "select line_id,day_title,day_content from routeday where line_id=?";
		SQLiteDatabase db = egoDB.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql,
				new String[] { routeData.getLine_id() });
		List<RouteDay> routeDays = new ArrayList<RouteDay>();
		while (cursor.moveToNext()) {
			RouteDay routeDay = new RouteDay();
			routeDay.setLine_id(cursor.getString(cursor
					.getColumnIndex("line_id")));
			routeDay.setDay_title(cursor.getString(cursor
					.getColumnIndex("day_title")));
			routeDay.setDay_content(cursor.getString(cursor
					.getColumnIndex("day_content")));
			routeDays.add(routeDay);
		}
		cursor.close();
		routeData.setDays(routeDays);
	}

	/**
	 * 展示
	 * 
	 * @param startcityId
	 * @param destination_id
	 * @param type
	 * @return
	 */
	public List<RouteData> getRouteDatas(String startcityId,
			String destination_id, String type) {
		// Unpaged variant that returns only line_id and line_name, with the same "1"/"2" meaning
		// of type as the paged overload.
		SQLiteDatabase db = egoDB.getReadableDatabase();
		String sql = "";
		if ("1".equals(type)) {
			sql = "select line_id, line_name from route where start_city_id =? and destination_city_id=?";
		} else if ("2".equals(type)) {
			sql = "select line_id, line_name from route where start_city_id=? and scenery_id=?";
		}
		Cursor cursor = db.rawQuery(sql, new String[] { startcityId,
				destination_id });
		List<RouteData> routeDatas = new ArrayList<RouteData>();
		while (cursor.moveToNext()) {
			RouteData routeData = new RouteData();
			routeData.setLine_id(cursor.getString(cursor
					.getColumnIndex("line_id")));
			routeData.setLine_name(cursor.getString(cursor
					.getColumnIndex("line_name")));
			routeDatas.add(routeData);
		}
		cursor.close();
		db.close();
		return routeDatas;
	}

	/**
	 * Returns the latest update_date among the routes of a destination city. An aggregate query
	 * yields exactly one row, so the loop runs once. When no route matches, max gives NULL and the
	 * method returns null instead of the empty default.
	 */
	public String getUpdateDate(String destination_city_id) {
		String update_date = "";
		String sql = "select max(update_date) as update_date from route where destination_city_id =?";
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { destination_city_id });
		while (cursor.moveToNext()) {
			update_date = cursor.getString(cursor.getColumnIndex("update_date"));
		}
		cursor.close();
		db.close();
		return update_date;
	}

	/**
	 * 得到城市或者景区最后更新时间
	 * 
	 * @param start_city_id
	 * @param destination_id
	 * @param type
	 * @return
	 */
	public String getUpdateDate(String start_city_id, String destination_id,
			String type) {
		// Uses the same single-row max as the one-argument overload, narrowed by start city and by
		// destination city ("1") or scenery ("2").
		String update_date = "";
		String sql = "";
		if ("1".equals(type)) {
			sql = "select max(update_date) as update_date from route where start_city_id =? and destination_city_id=?";
		} else if ("2".equals(type)) {
			sql = "select max(update_date) as update_date from route where start_city_id =? and scenery_id=?";
		}
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { start_city_id,
				destination_id });
		while (cursor.moveToNext()) {
			update_date = cursor.getString(cursor.getColumnIndex("update_date"));
		}
		cursor.close();
		db.close();
		return update_date;
	}

}

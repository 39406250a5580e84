/*
 * Opens the app's main SQLite database through SQLiteOpenHelper. When the database is first
 * created, it builds every table and seeds starter rows. Each table is kept as a name-plus-columns
 * string in TABLES and turned into a create statement in onCreate. PROVINCES and CITIES hold
 * comma-separated rows that are split and inserted with bound parameters. City rows are seeded
 * into destination with mtype "1", the value the city and scenic queries filter on. Since the
 * version is 1, onUpgrade has nothing to do.
 */
package com.talvetro.ego.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 主数据库 ego.db：建表，并写入第一次启动就要用到的数据（省份、城市、版本号、攻略更新时间）
 */
public class DatabaseOpeation extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ego.db";
	/**
	 * Raising this makes the helper call onUpgrade on existing databases. onCreate runs only for
	 * new databases, so schema changes also need upgrade code.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Stored both as the update_date of each seeded city and as the single row of update_time.
	 */
	private static final String UPDATE_TIME = "2012-05-01 10:00:00";

	// 景点表与免费景点表的列
	private static final String SCENIC_COLUMNS = "(scenic_id text, scenic_name text, city_id text, city_name text, province_id text, "
			+ "scenic_img text, scenic_ticket text, scenic_audio_type text, scenic_address text, scenic_phone text, downurl text, "
			+ "gratis_type text, longs text, lat text, update_date text, idx integer, flag text)";

	/**
	 * Each entry is a table name plus its column list, and onCreate adds the create table prefix.
	 * scenic and free_scenic share SCENIC_COLUMNS, so one row mapping in ScenicBiz reads both.
	 * Other classes read columns by name, e.g. totle in ScenicBiz, so a rename must be matched
	 * there.
	 */
	private static final String[] TABLES = {
			"province (province_id integer, province_name text, Idx text)",
			"destination (destination_id text, destination_name text, update_date text, province_id text, mtype text, remark text, "
					+ "idx integer, city_py text, hot text, order_hot text)",
			"route (line_id text, line_name text, line_price text, start_date text, have_arrangement text, start_city text, "
					+ "destination_city text, scenery_name text, charge text, mobile_img text, characteristic text, guide_arrangement text, "
					+ "update_type text, created_by text, update_by text, create_date text, update_date text, indexes text, line_phone text, "
					+ "start_city_id text, destination_city_id text, scenery_id text, sdcard_img text)",
			"routeday (day_id text, line_id text, day_title text, day_content text)",
			"sysparameter (syskey text, sysValue text)",
			"update_time (updatetime text)",
			"scenic " + SCENIC_COLUMNS,
			"free_scenic " + SCENIC_COLUMNS,
			"scenic_total (city_id text, totle integer, update_time text)",
			"free_scenic_total (city_id text, totle integer, update_time text)",
			"explains (explain_id text, scenery_id text, explain_name text, explain_content text, explain_img text, mp3_url text, "
					+ "flag integer, explain_preferential text, downurl text, map_url text, lat text, longs text, resource_path text, idx integer)",
			"downzip (scenic_id text, flag text, file_name text)",
			"downlist (_id integer primary key autoincrement, resource_name text, type text, state text, url text, scenic_id text, "
					+ "city_id text, cityname text)",
			"strategylist (_id integer primary key autoincrement, position text, resource_name text, url text, state text)",
			// 导览图：解析状态、切片、讲解点
			"tutorials (scenery_id text, state text)",
			"tutorials_section (scenery_id text, map_id text, indexes integer, x integer, y integer, width integer, height integer, "
					+ "pic_url text, loc_pic_url text, remote_pic_url text, map_name text)",
			"tutorials_point (scenery_id text, map_id text, explain_id text, scenery_name text, x_height text, y_coordinate text)",
			// 轨迹：列的顺序就是各界面按下标读取的顺序
			"tracks (_id integer primary key autoincrement, name text, description text, icon text, media integer, distance text, "
					+ "created text, ended text, path text, state integer)",
			"locates (_id integer primary key autoincrement, track_id integer, lon real, lat real, alt real, picture text, "
					+ "address text, created text)",
			"deviate_locates (_id integer primary key autoincrement, track_id integer, s_lon real, s_lat real, s_alt real, "
					+ "e_lon real, e_lat real, e_alt real)",
			"pictures (_id integer primary key autoincrement, track_id integer, path text, lon real, lat real, alt real, "
					+ "address text, created text, description text)",
			"picture_names (_id integer primary key autoincrement, name text)",
			"notes (_id integer primary key autoincrement, track_id integer, text text, created text)",
			"net_tracks (_id integer primary key autoincrement, track_id text, name text, path text)" };

	// 省份：id,名称（1~4 为直辖市）
	private static final String[] PROVINCES = { "1,北京", "2,上海", "3,天津", "4,重庆", "5,浙江", "6,江苏", "7,广东", "8,四川",
			"9,云南", "10,陕西" };

	// 城市：id,名称,省份id,拼音,热门,门票热门
	private static final String[] CITIES = { "110,北京,1,beijing,1,1", "310,上海,2,shanghai,1,1", "120,天津,3,tianjin,0,0",
			"500,重庆,4,chongqing,0,0", "330,杭州,5,hangzhou,1,1", "331,宁波,5,ningbo,0,0", "332,绍兴,5,shaoxing,0,0",
			"320,南京,6,nanjing,1,0", "321,苏州,6,suzhou,1,0", "322,无锡,6,wuxi,0,0", "440,广州,7,guangzhou,1,1",
			"441,深圳,7,shenzhen,0,0", "442,珠海,7,zhuhai,0,0", "510,成都,8,chengdu,1,1", "511,乐山,8,leshan,0,0",
			"530,昆明,9,kunming,0,0", "531,丽江,9,lijiang,1,0", "532,大理,9,dali,0,0", "610,西安,10,xian,1,1" };

	public DatabaseOpeation(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each call runs one statement. The helper runs onCreate inside its own transaction, so a
		// failure here leaves no partial schema.
		for (String table : TABLES) {
			db.execSQL("create table " + table);
		}
		for (int i = 0; i < PROVINCES.length; i++) {
			// p[0] is the id and p[1] the name. Idx is the 1-based position in the array, so the
			// first entry gets 1.
			String[] p = PROVINCES[i].split(",");
			db.execSQL("insert into province(province_id, province_name, Idx) values(?,?,?)", new Object[] { p[0], p[1], i + 1 });
		}
		for (int i = 0; i < CITIES.length; i++) {
			// Fields map in order: c[0] id, c[1] name, c[2] province id, c[3] pinyin, c[4] hot,
			// c[5] order_hot. For example, the hangzhou row has province 5, hot 1 and order_hot 1,
			// so it appears in both hot-city lists.
			String[] c = CITIES[i].split(",");
			db.execSQL("insert into destination(destination_id, destination_name, province_id, city_py, hot, order_hot, mtype, idx, update_date) "
					+ "values(?,?,?,?,?,?,?,?,?)", new Object[] { c[0], c[1], c[2], c[3], c[4], c[5], "1", i + 1, UPDATE_TIME });
		}
		// sysparameter holds key/value pairs, and version is its only seeded key.
		db.execSQL("insert into sysparameter(syskey, sysValue) values(?,?)", new Object[] { "version", "1.0" });
		db.execSQL("insert into update_time(updatetime) values(?)", new Object[] { UPDATE_TIME });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 第一版，无需升级
	}
}

/*
 * Persists tour-map data per scenery id: a parse-state row in tutorials, image slices in
 * tutorials_section and explanation points in tutorials_point. Every method opens its own database
 * from the shared helper and closes it before returning, so no connection is held between calls.
 * saveTutorials replaces both slice and point rows for a scenery. getTutorialsByScenery_id reads
 * them back into a Tutorials object, loading slices first through getSectionsByScenery_id.
 * updateTutFinish upserts the state that getTutState reads.
 */
package com.talvetro.ego.db.tutorials;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;
import com.talvetro.ego.model.DaoLanTuData;
import com.talvetro.ego.modle.tutorials.Tutorials;
import com.talvetro.ego.modle.tutorials.TutorialsSection;

import java.util.ArrayList;
import java.util.List;

/**
 * 导览图数据：tutorials（解析状态 "1" 解析中、"2" 完成）、tutorials_section（切片）、tutorials_point（讲解点）
 */
public class TutorialsBiz {

	/**
	 * Helper shared by all methods. Each call asks it for a database and closes that database
	 * itself.
	 */
	private DatabaseOpeation egoDB;

	public TutorialsBiz(Context context) {
		this.egoDB = new DatabaseOpeation(context);
	}

	/**
	 * 解析状态，没有记录时为 ""
	 */
	public String getTutState(String sceneryId) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		Cursor cursor = db.rawQuery("select state from tutorials where scenery_id=?", new String[] { String.valueOf(sceneryId) });
		// Only the first matching row is read, so if several rows share a scenery id the result
		// depends on row order.
		String state = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		db.close();
		return state;
	}

	public void updateTutFinish(String sceneryId, String state) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", state);
		// Updates first and inserts only when no row matched. For example, the first call for
		// scenery "12" with state "1" updates zero rows and inserts ("12", "1"), and a later call
		// with "2" updates that row in place.
		if (db.update("tutorials", values, "scenery_id=?", new String[] { sceneryId }) == 0) {
			values.put("scenery_id", sceneryId);
			db.insert("tutorials", null, values);
		}
		db.close();
	}

	/**
	 * 保存景点的切片和讲解点，原有的被替换
	 */
	public void saveTutorials(String sceneryId, List<TutorialsSection> sections, List<DaoLanTuData> points) {
		SQLiteDatabase db = egoDB.getWritableDatabase();
		// Both tables are cleared for this scenery before inserting, so a repeated save leaves
		// only the latest lists and adds no duplicates.
		db.delete("tutorials_section", "scenery_id=?", new String[] { sceneryId });
		db.delete("tutorials_point", "scenery_id=?", new String[] { sceneryId });
		for (TutorialsSection section : sections) {
			ContentValues values = new ContentValues();
			values.put("scenery_id", sceneryId);
			values.put("map_id", section.getMap_id());
			values.put("indexes", section.getIndexes());
			values.put("x", section.getX());
			values.put("y", section.getY());
			// The width and height columns are fed from getWith and getHight, and
			// getSectionsByScenery_id reads them back through the matching setters.
			values.put("width", section.getWith());
			values.put("height", section.getHight());
			values.put("pic_url", section.getPic_url());
			values.put("loc_pic_url", section.getLoc_pic_url());
			values.put("remote_pic_url", section.getRemote_pic_url());
			values.put("map_name", section.getMap_name());
			db.insert("tutorials_section", null, values);
		}
		for (DaoLanTuData point : points) {
			ContentValues values = new ContentValues();
			values.put("scenery_id", sceneryId);
			values.put("map_id", point.getMapId());
			values.put("explain_id", point.getExplainId());
			values.put("scenery_name", point.getSceneryName());
			values.put("x_height", point.getxHeight());
			values.put("y_coordinate", point.getyCoordinate());
			db.insert("tutorials_point", null, values);
		}
		db.close();
	}

	/**
	 * 景点的导览图，还没有切片时为 null
	 */
	public Tutorials getTutorialsByScenery_id(String sceneryId) {
		List<TutorialsSection> sections = getSectionsByScenery_id(sceneryId);
		// Points alone are not enough: with no slices the method returns null without reading
		// tutorials_point.
		if (sections.size() == 0) {
			return null;
		}
		SQLiteDatabase db = egoDB.getReadableDatabase();
		// There is no order clause, so points come back in whatever order SQLite returns them.
		Cursor cursor = db.rawQuery("select * from tutorials_point where scenery_id=?", new String[] { String.valueOf(sceneryId) });
		List<DaoLanTuData> points = new ArrayList<DaoLanTuData>();
		while (cursor.moveToNext()) {
			DaoLanTuData point = new DaoLanTuData();
			point.setMapId(cursor.getString(cursor.getColumnIndex("map_id")));
			point.setExplainId(cursor.getString(cursor.getColumnIndex("explain_id")));
			point.setSceneryName(cursor.getString(cursor.getColumnIndex("scenery_name")));
			point.setxHeight(cursor.getString(cursor.getColumnIndex("x_height")));
			point.setyCoordinate(cursor.getString(cursor.getColumnIndex("y_coordinate")));
			points.add(point);
		}
		cursor.close();
		db.close();
		return new Tutorials(sections, points);
	}

	public List<TutorialsSection> getSectionsByScenery_id(String sceneryId) {
		SQLiteDatabase db = egoDB.getReadableDatabase();
		// Slices are returned in ascending order of their indexes column.
		Cursor cursor = db.rawQuery("select * from tutorials_section where scenery_id=? order by indexes",
				new String[] { String.valueOf(sceneryId) });
		List<TutorialsSection> sections = new ArrayList<TutorialsSection>();
		while (cursor.moveToNext()) {
			TutorialsSection section = new TutorialsSection();
			section.setScenery_id(cursor.getString(cursor.getColumnIndex("scenery_id")));
			section.setMap_id(cursor.getString(cursor.getColumnIndex("map_id")));
			section.setIndexes(cursor.getInt(cursor.getColumnIndex("indexes")));
			section.setX(cursor.getInt(cursor.getColumnIndex("x")));
			section.setY(cursor.getInt(cursor.getColumnIndex("y")));
			section.setWith(cursor.getInt(cursor.getColumnIndex("width")));
			section.setHight(cursor.getInt(cursor.getColumnIndex("height")));
			section.setPic_url(cursor.getString(cursor.getColumnIndex("pic_url")));
			section.setLoc_pic_url(cursor.getString(cursor.getColumnIndex("loc_pic_url")));
			section.setRemote_pic_url(cursor.getString(cursor.getColumnIndex("remote_pic_url")));
			section.setMap_name(cursor.getString(cursor.getColumnIndex("map_name")));
			sections.add(section);
		}
		cursor.close();
		db.close();
		return sections;
	}
}

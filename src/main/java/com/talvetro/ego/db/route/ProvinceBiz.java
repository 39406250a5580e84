/*
 * Reads and writes the province table through DatabaseOpeation. Each public method opens the
 * writable database and closes it before returning. insertOrUpdateDestination looks up the
 * province_id and then either inserts the row or updates its name and Idx. The three list readers
 * differ only in their SQL and share getList, which turns cursor rows into ProvinceData objects.
 */
package com.talvetro.ego.db.route;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.ego.db.DatabaseOpeation;
import com.talvetro.ego.model.ProvinceData;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>Title:province 表的读写 </p>
 */
public class ProvinceBiz {

    private DatabaseOpeation egoDB = null;


    public ProvinceBiz(Context context) {
        egoDB = new DatabaseOpeation(context);
    }

    /**
     * 更新目的地
     *
     * @param provinceData 省份
     * @return -1失败 ， 1成功 
     */
    public int insertOrUpdateDestination(ProvinceData provinceData){
        // Null input returns -1 before the database is touched; every other path returns 1, and
        // any SQL error thrown by execSQL propagates instead of producing -1.
        if (provinceData == null) {
            return -1;
        }
        String sql = "select province_id from province where province_id=?";
        SQLiteDatabase db = egoDB.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql,new String[] {provinceData.getProvideId()});
        // Only the list's size matters; one or more matches selects the update branch.
        List<String> list = new ArrayList<String>(1);
        while(cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("province_id")));
        }
        cursor.close();

        if (list.size() == 0) {
            //添加 sql
            sql = "insert into province(province_id, province_name,Idx ) values(?,?,?)";
            Object[] objParams = new Object[] {
                    provinceData.getProvideId(),
                    provinceData.getProvideName(),provinceData.getIdx()
            };
            db.execSQL(sql, objParams);
        }else {
            //修改
            sql = "update province set province_name=?, Idx=? where province_id=?";
            // Bind order follows the placeholders: name, Idx, then the id used in the WHERE
            // clause.
            Object[] objParams = new Object[] {provinceData.getProvideName(), provinceData.getIdx(), provinceData.getProvideId()};
            db.execSQL(sql, objParams);
        }
        db.close();
        return 1;
    }


    /**
     * 获取省份列表,不包括 province_id 为 1~4 的记录
     *
     * @return 省份列表
     */
    public List<ProvinceData> getProvinces() {
        SQLiteDatabase database = egoDB.getWritableDatabase();
        // Rows whose province_id is 1, 2, 3 or 4 are left out; all other rows are returned.
        String sql = "select * from province where province_id not in (1,2,3,4) ";
        Cursor cursor = database.rawQuery(sql, null);
        List<ProvinceData> provinceDatas = getList(cursor);
        database.close();
        return provinceDatas;
    }

    /**
     * 获取默认的省份
     *
     * @return 所有省份
     */
    public List<ProvinceData> getDafualProvinces() {
        SQLiteDatabase database = egoDB.getWritableDatabase();
        // Returns every row without filtering, exactly as getProvincesAndCity does.
        String sql = "select * from province";
        Cursor cursor = database.rawQuery(sql, null);
        List<ProvinceData> provinceDatas = getList(cursor);
        database.close();
        return provinceDatas;
    }
    /**
     * 获取省份列表,包括 province 表中的全部记录
     *
     * @return 所有省份和城市
     */
    public List<ProvinceData> getProvincesAndCity() {
        SQLiteDatabase database = egoDB.getWritableDatabase();
        String sql = "select * from province";
        Cursor cursor = database.rawQuery(sql, null);
        List<ProvinceData> provinceDatas = getList(cursor);
        database.close();
        return provinceDatas;
    }

    /**
     * Maps province_id, province_name and Idx into each object and closes the cursor. It must run
     * before the caller closes the database, since rows are fetched while the cursor moves.
     */
    private List<ProvinceData> getList(Cursor cursor){
        List<ProvinceData> provinceDatas = new ArrayList<>();
        while(cursor.moveToNext()) {
            ProvinceData provinceData = new ProvinceData();
            provinceData.setProvideId(cursor.getString(cursor.getColumnIndex("province_id")));
            provinceData.setProvideName(cursor.getString(cursor.getColumnIndex("province_name")));
            provinceData.setIdx(cursor.getString(cursor.getColumnIndex("Idx")));
            provinceDatas.add(provinceData);
        }
        cursor.close();
        return provinceDatas;
    }
}

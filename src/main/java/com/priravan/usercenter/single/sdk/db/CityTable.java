/*
 * Reads a province, city and zone address database from a file named DB_NAME in the app's data
 * directory. Each query opens its own connection through getSQLiteDatabase, runs a raw select on
 * T_Province, T_City or T_Zone, and copies the named columns into plain string arrays. The cursor
 * and the database are closed in finally. The arrays therefore never hold database handles, and
 * nothing stays open between calls. A query returns null when the database cannot be opened or it
 * finds no rows.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.priravan.common.util.LogUtils;

/**
 * 省份城市的地址库获取类
 */
public class CityTable {
    private static final String TAG = CityTable.class.getSimpleName();
    public static final String DB_NAME = "anChina_Province_city_zone";
    private Context mContext;

    public CityTable(Context context) {
        this.mContext = context;

    }

    /**
     * 获取所有省份的信息
     */
    public final String[][] getAllProvince() {
        // A null database means both opens in getSQLiteDatabase failed.
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) return null;
        String sql = "select * from T_Province";
        String[][] result = null;
        Cursor cur = db.rawQuery(sql, null);
        try {
            if (cur != null && cur.getCount() > 0) {
                int count = cur.getCount();
                cur.moveToFirst();
                // Each row becomes {name, sort}; for example, 3 provinces give a 3×2 array. result
                // stays null when there are no rows.
                result = new String[count][2];
                for (int i = 0; i < count; ++i) {
                    // Column indexes are looked up again on each row. If an exception is thrown in
                    // the loop, it is logged and the array built so far is returned, with the rows
                    // not yet reached left null.
                    String proname = cur.getString(cur.getColumnIndex("ProName"));
                    String prosort = cur.getString(cur.getColumnIndex("ProSort"));
                    result[i][0] = proname;
                    result[i][1] = prosort;
                    cur.moveToNext();
                }
            }

        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            // Closing the database on every call is why each query must get its own connection
            // first.
            db.close();
        }

        return result;
    }

    /**
     * 获取单个省份下所有的城市的信息
     */
    public final String[][] getCity(int ProId) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) return null;
        // ProId is an int, so the value is pasted in unquoted; ProId 5 gives "select * from T_City
        // where ProID = 5".
        String sql = "select * from T_City where ProID = " + ProId;
        String[][] result = null;
        Cursor cur = db.rawQuery(sql, null);
        try {
            if (cur != null && cur.getCount() > 0) {
                int count = cur.getCount();
                cur.moveToFirst();
                result = new String[count][2];
                for (int i = 0; i < count; ++i) {
                    String cityName = cur.getString(cur.getColumnIndex("CityName"));
                    String citySort = cur.getString(cur.getColumnIndex("CitySort"));
                    result[i][0] = cityName;
                    result[i][1] = citySort;
                    cur.moveToNext();
                }

            }
        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            db.close();
        }

        return result;
    }

    /**
     * 获取单个城市下所有县市的信息
     */
    public final String[] getZone(int CityId) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) return null;
        String sql = "select * from T_Zone where CityID = " + CityId;
        String[] result = null;
        Cursor cur = db.rawQuery(sql, null);
        try {
            if (cur != null && cur.getCount() > 0) {
                int count = cur.getCount();
                cur.moveToFirst();
                result = new String[count];
                for (int i = 0; i < count; ++i) {
                    String zoneName = cur.getString(cur.getColumnIndex("ZoneName"));
                    result[i] = zoneName;
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
            db.close();

        }

        return result;
    }

    /**
     * Opens or creates the file first so it is sure to exist, closes that handle, then reopens it
     * read-write and returns that handle. It returns null if either step throws, and the exception
     * is logged.
     */
    private SQLiteDatabase getSQLiteDatabase() {
        SQLiteDatabase db = null;
        // The app's own data directory, e.g. "/data/data/<package>/anChina_Province_city_zone".
        String dataBasePath = mContext.getApplicationInfo().dataDir + "/" + DB_NAME;

        try {
            LogUtils.e("Environment.getDataDirectory().getAbsolutePath() "
                    + Environment.getDataDirectory().getAbsolutePath());

            // 数据库文件不存在时先创建
            db = SQLiteDatabase.openOrCreateDatabase(dataBasePath, null);
            // The first handle is closed so that only the reopened read-write connection is
            // returned to the caller.
            db.close();
            // 初始化查询数据库
            db = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            LogUtils.e("", e);
        }

        return db;
    }

}

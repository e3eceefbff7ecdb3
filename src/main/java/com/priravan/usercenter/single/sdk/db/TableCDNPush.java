/*
 * Maps CDNItem objects to the t_cdn table in the push database. The table stores a version, an
 * expiry, the last-modified time, the ETag of the previous request and a random min/max pair. Rows
 * are read through getData and written through getContentValues. Neither of them touches _id,
 * api_url or submit_report_url, even though getColumns declares all three. The private constructor
 * means instances come only from getInstance, which binds to the AnzhiPushDB singleton.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.sdk.push.CDNItem;

public class TableCDNPush extends AbstractTable<CDNItem> {
    private static final String TABLE_CDN = "t_cdn";

    private static final String FIELD_ID = "_id";

    private static final String FIELD_VERSION = "version";
    /**
     * 过期时间字段
     */
    private static final String FIELD_EXPIRE = "expire";
    /**
     * 上次的请求时间字段
     */
    private static final String FIELD_HEADER_LAST_MODIFY = "header_modified";
    /**
     * 上次请求使用的ETag字段
     */
    private static final String FIELD_HEADER_NONE_MATCH = "header_none_match";
    /**
     * 随机最大值的字段
     */
    private static final String FIELD_RANDOM_MAX = "rand_max";
    /**
     * 随机最小值的字段
     */
    private static final String FIELD_RANDOM_MIN = "rand_min";
    /**
     * API URL 的字段
     */
    private static final String FIELD_API_URL = "api_url";
    /**
     * 上传统计数据的URL的字段
     */
    private static final String FIELD_SUBMIT_REPORT_URL = "submit_report_url";
    private static TableCDNPush sInstance;
    private TableCDNPush(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Lazy and unsynchronized; the first context decides which AnzhiPushDB instance is used.
     */
    public static TableCDNPush getInstance(Context context) {
        if (sInstance == null) {
            AnzhiPushDB dbHelper = AnzhiPushDB.getInstance(context);
            sInstance = new TableCDNPush(dbHelper);
        }
        return sInstance;
    }

    @Override
    public CDNItem getData(Cursor cur) {
        CDNItem item = new CDNItem();
        int columnIndex = cur.getColumnIndex(FIELD_VERSION);
        if (columnIndex != -1) {
            item.setVersion(cur.getString(columnIndex));
        }

        // expire is declared TEXT but is read with getInt. SQLite stores the written number as
        // text, and the cursor converts it back.
        columnIndex = cur.getColumnIndex(FIELD_EXPIRE);
        if (columnIndex != -1) {
            item.setExpire(cur.getInt(columnIndex));
        }
        columnIndex = cur.getColumnIndex(FIELD_HEADER_LAST_MODIFY);
        if (columnIndex != -1) {
            // header_modified is filled from getLastModify on write and is read back into
            // setLastTimestamp.
            item.setLastTimestamp(cur.getLong(columnIndex));
        }
        columnIndex = cur.getColumnIndex(FIELD_HEADER_NONE_MATCH);
        if (columnIndex != -1) {
            item.setNoneMatch(cur.getString(columnIndex));
        }
        columnIndex = cur.getColumnIndex(FIELD_RANDOM_MAX);
        if (columnIndex != -1) {
            item.setMax(cur.getInt(columnIndex));
        }
        columnIndex = cur.getColumnIndex(FIELD_RANDOM_MIN);
        if (columnIndex != -1) {
            item.setMin(cur.getInt(columnIndex));
        }
        return item;
    }

    @Override
    protected ContentValues getContentValues(CDNItem data) {
        ContentValues value = new ContentValues();
        value.put(FIELD_VERSION, data.getVersion());
        value.put(FIELD_EXPIRE, data.getExpire());
        value.put(FIELD_HEADER_LAST_MODIFY, data.getLastModify());
        value.put(FIELD_HEADER_NONE_MATCH, data.getNoneMatch());
        value.put(FIELD_RANDOM_MAX, data.getMax());
        value.put(FIELD_RANDOM_MIN, data.getMin());
        return value;
    }

    /**
     * Empty because the table exists only at create version 1, so there is nothing to migrate.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    protected String getTableName() {
        return TABLE_CDN;
    }

    @Override
    protected Column[] getColumns() {
        // Builds a new array on each call. expire and header_modified are TEXT columns even though
        // numbers are written to them.
        return new Column[]{Column.makeIntegerPK(FIELD_ID, true),
                Column.makeText(FIELD_VERSION),
                Column.makeText(FIELD_EXPIRE),
                Column.makeText(FIELD_HEADER_LAST_MODIFY),
                Column.makeText(FIELD_HEADER_NONE_MATCH),
                Column.makeInteger(FIELD_RANDOM_MAX),
                Column.makeInteger(FIELD_RANDOM_MIN),
                Column.makeText(FIELD_API_URL),
                Column.makeText(FIELD_SUBMIT_REPORT_URL),
        };
    }

    @Override
    protected int getCreateVersion() {
        return 1;
    }
}

/*
 * Same singleton pattern as the inner database, but for a separate push database (DB_NAME, version
 * 1) that registers TableCDNPush and TablePushAPI. Both upgrade hooks are empty, so a version
 * change adds nothing beyond what the base class and the tables do.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;

/**
 * 软件自身的数据库表内容管理类,单例模式
 */
public class AnzhiPushDB extends AbstractDBHelper {

    public static final int VERSION = 1;
    public static final String DB_NAME = "Anzhi_push";
    private static AnzhiPushDB sInstance;
    private Context mContext;

    private AnzhiPushDB(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context;
    }

    /**
     * Lazy and unsynchronized; only the first context is kept.
     */
    public static AnzhiPushDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnzhiPushDB(context);
        }
        return sInstance;
    }

    @Override
    protected AbstractTable<?>[] getTables() {
        return new AbstractTable[]{TableCDNPush.getInstance(mContext), TablePushAPI.getInstance(mContext)};
    }

    /**
     * mContext is set only by the private constructor, so an instance made here passes a null
     * context to the table getInstance calls in getTables.
     */
    public AnzhiPushDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    protected void onPreUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected void onPostUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

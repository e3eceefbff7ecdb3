/*
 * Keeps one process-wide helper for the app's own SQLite database (DB_NAME, version 4) and gives
 * the AbstractDBHelper base the table objects it manages through getTables. TableAccount and
 * TableAdvertInfo get this same helper back through getInstance, so they share one connection
 * source. The upgrade hooks only write a log line around the upgrade.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.util.LogUtils;

/**
 * 软件自身的数据库表内容管理类,单例模式
 */
public class AnzhiInnerDB extends AbstractDBHelper {

    /**
     * Raising this is what triggers TableAccount.onUpgrade, which adds the account column once the
     * new version is 4 or more.
     */
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "az_ucdb";
    private static AnzhiInnerDB sInstance;
    private Context mContext;

    private AnzhiInnerDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Lazy singleton without synchronization; the context from the first call is kept and contexts
     * passed later are ignored.
     */
    public static AnzhiInnerDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnzhiInnerDB(context);
        }
        return sInstance;
    }

    @Override
    protected AbstractTable<?>[] getTables() {
        // Builds a new array on each call, and each getInstance here creates its table singleton
        // the first time it is reached.
        return new AbstractTable[]{TableRecommendAppInfo.getInstance(mContext), TableAdvertInfo.getInstance(mContext),
                TableAccount.getInstance(mContext), TableQuestion.getInstance(mContext),
                TableQuestionCategory.getInstance(mContext), TableStrategy.getInstance(mContext),
                TableMessage.getInstance(mContext), TableCertificateBallShow.getInstance(mContext)};
    }

    @Override
    public void dropAll() {

    }

    @Override
    protected void onPreUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.i("onPreUpgrade");

    }

    @Override
    protected void onPostUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.i("onPostUpgrade");

    }
}

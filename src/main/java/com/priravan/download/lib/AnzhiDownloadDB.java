/*
 * Singleton SQLite helper for the download database, built from the download and download-thread
 * tables. The upgrade hooks only log, and dropAll empties both tables' rows rather than dropping
 * the tables.
 */
package com.priravan.download.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.util.LogUtils;

public class AnzhiDownloadDB extends AbstractDBHelper {

	private static final String DB_NAME = "az_download.db";
	private static final int DB_VERSION = 2;

	private static AnzhiDownloadDB sInstance;

	private Context mContext;

	private AnzhiDownloadDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	public static AnzhiDownloadDB getInstance(Context context) {
		// The first caller's context is the one kept for as long as the singleton lives.
		if (sInstance == null) {
			sInstance = new AnzhiDownloadDB(context);
		}
		return sInstance;
	}

	@Override
	protected AbstractTable<?>[] getTables() {
		return new AbstractTable<?>[] {
				AnzhiTableDownload.getInstance(this),
				AnzhiTableDownloadThread.getInstance(this) };
	}

	@Override
	protected void onPreUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogUtils.v("onPreUpgrade");
	}

	@Override
	protected void onPostUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogUtils.v("onPostUpgrade");
	}

	@Override
	public void dropAll() {
		AnzhiTableDownload.getInstance(this).removeAll();
		AnzhiTableDownloadThread.getInstance(this).removeAll();
	}

}

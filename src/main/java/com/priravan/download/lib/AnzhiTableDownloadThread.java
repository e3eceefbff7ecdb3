/*
 * Stores per-thread progress for segmented downloads in table "download_thread", one row per task
 * aid and thread id. getContentValues and getData convert between rows and
 * AnzhiDownloadThreadInfo. updateProgress and updateState address one row by aid plus thread id,
 * and removeByAid addresses every row of a task, all through AbstractTable's set and remove. A
 * shared instance comes from getInstance.
 */
package com.priravan.download.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.download.lib.model.AnzhiDownloadThreadInfo;

/**
 * 分段下载时，控制每个线程下载进度，暂停标识等。
 */
public class AnzhiTableDownloadThread extends AbstractTable<AnzhiDownloadThreadInfo> {

	public static final String TABLE_NAME = "download_thread";

	public static final String FIELD_ID = "_id";
	public static final String FIELD_AID = "aid";
	public static final String FIELD_THREAD_ID = "thread_id";
	public static final String FIELD_CURRENT_BYTES = "current_bytes";
	public static final String FIELD_RANGE_FROM = "range_from";
	public static final String FIELD_RANGE_TO = "range_to";
	public static final String FIELD_THREAD_SIZE = "thread_size";
	public static final String FIELD_STATE = "state";

	private static Context mContext;
	private Column[] mColumns = { Column.makeIntegerPK(FIELD_ID, true),
			Column.makeInteger(FIELD_AID).setHasIndex(true),
			Column.makeInteger(FIELD_THREAD_ID),
			Column.makeInteger(FIELD_CURRENT_BYTES),
			Column.makeInteger(FIELD_RANGE_FROM),
			Column.makeInteger(FIELD_RANGE_TO),
			Column.makeInteger(FIELD_THREAD_SIZE),
			Column.makeInteger(FIELD_STATE)};

	private static AnzhiTableDownloadThread sInstance;

	/**
	 * Public, unlike the constructor of AnzhiTableDownload, so instances besides the shared one
	 * can be built directly.
	 */
	public AnzhiTableDownloadThread(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * Only the first call's helper is used; later calls return the existing instance.
	 */
	public static synchronized AnzhiTableDownloadThread getInstance(AbstractDBHelper db) {
		if (sInstance == null) {
			sInstance = new AnzhiTableDownloadThread(db);
		}
		return sInstance;
	}

	public static synchronized AnzhiTableDownloadThread getInstance(Context context) {
		if (sInstance == null) {
			AnzhiDownloadDB downloadDB = AnzhiDownloadDB.getInstance(context);
			sInstance = new AnzhiTableDownloadThread(downloadDB);
		}
		mContext = context;
		return sInstance;
	}

	@Override
	public long add(AnzhiDownloadThreadInfo data) {
		LogUtils.e(new Exception("\u6d4b\u8bd5 "));
		return super.add(data);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	/**
	 * No migration steps, so upgrades leave this table's columns as they are.
	 */
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	@Override
	public AnzhiDownloadThreadInfo getData(Cursor cur) {
		// Fields whose columns are missing from the cursor keep the defaults of a new
		// AnzhiDownloadThreadInfo.
		AnzhiDownloadThreadInfo info = new AnzhiDownloadThreadInfo();
		int column = -1;
		
		column = cur.getColumnIndex(FIELD_ID);
		if (column >= 0) {
			info.setId(cur.getLong(column));
		}
		column = cur.getColumnIndex(FIELD_AID);
		if (column > 0) {
			info.setAid(cur.getLong(column));
		}
		column = cur.getColumnIndex(FIELD_THREAD_ID);
		if (column > 0) {
			info.setThreadId(cur.getInt(column));
		}
		column = cur.getColumnIndex(FIELD_RANGE_FROM);
		if (column > 0) {
			info.setRangeFrom(cur.getLong(column));
		}
		column = cur.getColumnIndex(FIELD_RANGE_TO);
		if (column > 0) {
			info.setRangeTo(cur.getLong(column));
		}
		column = cur.getColumnIndex(FIELD_CURRENT_BYTES);
		if (column > 0) {
			info.setCurrentBytes(cur.getLong(column));
		}
		column = cur.getColumnIndex(FIELD_THREAD_SIZE);
		if (column > 0) {
			info.setThreadSize(cur.getLong(column));
		}
		column = cur.getColumnIndex(FIELD_STATE);
		if (column > 0) {
			info.setState(cur.getInt(column));
		}
		
		return info;
	}

	@Override
	protected ContentValues getContentValues(AnzhiDownloadThreadInfo data) {
		// _id is the only column getData reads that is left out here.
		ContentValues values = new ContentValues();
		values.put(FIELD_AID, data.getAid());
		values.put(FIELD_THREAD_ID, data.getThreadId());
		values.put(FIELD_CURRENT_BYTES, data.getCurrentBytes());
		values.put(FIELD_RANGE_FROM, data.getRangeFrom());
		values.put(FIELD_RANGE_TO, data.getRangeTo());
		values.put(FIELD_THREAD_SIZE, data.getThreadSize());
		values.put(FIELD_STATE, data.getState());
		return values;
	}

	/**
	 * The where string matches both aid and thread id, e.g. aid 42 and thread 3 give "aid=42 and
	 * thread_id=3", so each thread of one task is updated on its own. state is written only when
	 * updateState is true.
	 */
	public int updateProgress(AnzhiDownloadThreadInfo dInfo, boolean updateState) {
		StringBuilder aidPartClause = new StringBuilder();
		aidPartClause.append(FIELD_AID).append("=").append(dInfo.getAid());
		aidPartClause.append(" and ").append(FIELD_THREAD_ID).append("=").append(dInfo.getThreadId());
		if (updateState) {
			return set(aidPartClause.toString(), new String[] { 
					FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,FIELD_RANGE_TO, FIELD_THREAD_SIZE, FIELD_STATE },
					dInfo.getCurrentBytes(), dInfo.getRangeFrom(),dInfo.getRangeTo(), dInfo.getThreadSize(), dInfo.getState());
		} else {
			return set(aidPartClause.toString(), new String[] {
					FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,FIELD_RANGE_TO, FIELD_THREAD_SIZE },
					dInfo.getCurrentBytes(), dInfo.getRangeFrom() ,dInfo.getRangeTo(), dInfo.getThreadSize());
		}
	}
	
	/**
	 * Writes state alone for the same aid and thread id match, leaving progress and ranges as
	 * stored.
	 */
	public int updateState(AnzhiDownloadThreadInfo dInfo) {
		StringBuilder aidPartClause = new StringBuilder();
		aidPartClause.append(FIELD_AID).append("=").append(dInfo.getAid());
		aidPartClause.append(" and ").append(FIELD_THREAD_ID).append("=").append(dInfo.getThreadId());
		return set(aidPartClause.toString(),new String[] {FIELD_STATE},
				dInfo.getState());
	}
	
	/**
	 * Deletes every thread row of one task at once, whatever its thread id.
	 */
	public int removeByAid(long aid) {
		return remove(AnzhiTableDownloadThread.FIELD_AID + "=" + aid);
	}
	
	
}

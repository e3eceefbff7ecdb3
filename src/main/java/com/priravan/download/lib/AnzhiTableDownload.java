/*
 * Maps download tasks to rows of the SQLite table "download" and back, on top of AbstractTable.
 * getData turns a cursor row into an AnzhiDownloadInfo and getContentValues turns one back into
 * column values. The update methods write only a chosen set of columns in the row whose aid
 * matches. A single shared instance comes from getInstance; the Context overload also stores the
 * context that onUpgrade later needs, through deleteSDKTasks, to find this app's own package and
 * version. getDownloadListInStateOrder and getDownloadingAids are the read paths for loading
 * stored tasks.
 */
package com.priravan.download.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.download.lib.model.AnzhiDownloadInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnzhiTableDownload extends AbstractTable<AnzhiDownloadInfo> {
	public static final String TABLE_NAME = "download";

	public static final String FIELD_ID = "_id";
	public static final String FIELD_AID = "aid";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_PACKAGE_NAME = "package_name";
	public static final String FIELD_ICON = "icon";
	public static final String FIELD_DOWNLOAD_STATE = "download_state";
	public static final String FIELD_VERSION_NAME = "version_name";
	public static final String FIELD_SIZE = "size";
	public static final String FIELD_VERSION_CODE = "version_code";
	public static final String FIELD_DOWNLOAD_URL = "download_url";
	public static final String FIELD_APK_PATH = "apk_path";

	public static final String FIELD_CURRENT_BYTES = "current_bytes";
	public static final String FIELD_RANGE_FROM = "range_from";
	public static final String FIELD_RANGE_TO = "range_to";
	public static final String FIELD_IS_DELTA_MODE = "is_delta_mode";
	public static final String FIELD_DELTA_SIZE = "delta_size";
	public static final String FIELD_TARGET_MD5 = "target_md5";

	public static final String FIELD_FROM_SILENT = "from_silent";
	// SDK相关
	public static final String FIELD_MINSDK_VER = "minsdk_ver";
	public static final String FIELD_MAXSDK_VER = "maxsdk_ver";

	// 分段下载多线程相关
	public static final String FIELD_MULTIPART_URL = "multipart_url";
	public static final String FIELD_PART_SIZE = "part_size";
	public static final String FIELD_CURRENT_PART = "current_part";

	/** 下载任务创建时间 */
	public static final String FIELD_CREATE_TIME = "create_time";

	/** 下载任务渠道来源 */
	public static final String FIELD_CHANNEL = "channel";

	/** 分析包名 */
	public static final String FIELD_ANALYSIS_PATH = "analysis_path";

	/**
	 * Replaced on every getInstance(Context) call, not just the first, and never set by the
	 * AbstractDBHelper overload; deleteSDKTasks reads it, so it must have been set through the
	 * Context overload before an upgrade runs.
	 */
	private static Context mContext;
	/**
	 * The order and flags here define the schema that AbstractTable builds. aid and package_name
	 * are marked for indexes. The makeInteger calls with extra arguments end in 0, or in
	 * Integer.MAX_VALUE for maxsdk_ver.
	 */
	private Column[] mColumns = { Column.makeIntegerPK(FIELD_ID, true),
			Column.makeInteger(FIELD_AID).setHasIndex(true),
			Column.makeText(FIELD_NAME),
			Column.makeText(FIELD_PACKAGE_NAME).setHasIndex(true),
			Column.makeText(FIELD_ICON),
			Column.makeInteger(FIELD_DOWNLOAD_STATE),
			Column.makeText(FIELD_VERSION_NAME), Column.makeInteger(FIELD_SIZE),
			Column.makeInteger(FIELD_VERSION_CODE),
			Column.makeText(FIELD_DOWNLOAD_URL), Column.makeText(FIELD_APK_PATH),
			Column.makeInteger(FIELD_IS_DELTA_MODE, false, true, 0),
			Column.makeInteger(FIELD_CURRENT_BYTES),
			Column.makeInteger(FIELD_RANGE_FROM),
			Column.makeInteger(FIELD_RANGE_TO),
			Column.makeText(FIELD_MULTIPART_URL),
			Column.makeInteger(FIELD_PART_SIZE),
			Column.makeInteger(FIELD_CURRENT_PART),
			Column.makeInteger(FIELD_DELTA_SIZE),
			Column.makeText(FIELD_TARGET_MD5),
			Column.makeInteger(FIELD_FROM_SILENT, false, true, 0),
			Column.makeInteger(FIELD_MINSDK_VER, false, true, 0),
			Column.makeInteger(FIELD_MAXSDK_VER, false, true, Integer.MAX_VALUE),
			Column.makeInteger(FIELD_CREATE_TIME),
			Column.makeText(FIELD_CHANNEL),
			Column.makeText(FIELD_ANALYSIS_PATH)};

	private static AnzhiTableDownload sInstance;

	private AnzhiTableDownload(AbstractDBHelper db) {
		super(db);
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
	 * Only the first call's helper is used; later calls return the existing instance and ignore
	 * the argument. Unlike the Context overload, this one leaves mContext untouched.
	 */
	public static synchronized AnzhiTableDownload getInstance(AbstractDBHelper db) {
		if (sInstance == null) {
			sInstance = new AnzhiTableDownload(db);
		}
		return sInstance;
	}

	/**
	 * Builds the instance over AnzhiDownloadDB only on first use, but mContext is overwritten on
	 * every call, so deleteSDKTasks sees the context from the most recent call.
	 */
	public static synchronized AnzhiTableDownload getInstance(Context context) {
		if (sInstance == null) {
			AnzhiDownloadDB downloadDB = AnzhiDownloadDB.getInstance(context);
			sInstance = new AnzhiTableDownload(downloadDB);
		}
		mContext = context;
		return sInstance;
	}
	
	/**
	 * Reads every row, with no filter or ordering, and inserts each row at index 0. Cursor rows A,
	 * B, C added to an empty list come back as C, B, A, placed ahead of anything the passed list
	 * already held. The maps are optional and receive only items whose state is not 1; a later row
	 * with the same aid or package name overwrites an earlier one. If the query returns a null
	 * cursor, the passed list, possibly null, is returned as it was.
	 */
	public List<AnzhiDownloadInfo> getDownloadListInStateOrder(List<AnzhiDownloadInfo> list, Map<Long, AnzhiDownloadInfo> mapAid2Item, Map<String, AnzhiDownloadInfo> mapPkgName2Item){
		Cursor c = this.query(null, null, null, null);
		if(c != null){
			LogUtils.e("c "+c.getCount());
			if(list == null){
				list = new ArrayList<AnzhiDownloadInfo>(c.getCount());
			}
			while(c.moveToNext()){
				AnzhiDownloadInfo item = getData(c);
				// state 1: downloading
				if(mapAid2Item != null && (item.getDownloadState() != 1)) mapAid2Item.put(item.getAid(), item);
				if(mapPkgName2Item != null && (item.getDownloadState() != 1)) mapPkgName2Item.put(item.getPackageName(), item);
				list.add(0, item);		
			}
			c.close();
		}
		return list;

	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade from version 1 adds the channel column. An SQLException there is logged
		// and the upgrade carries on, so a column that already exists does not stop deleteSDKTasks
		// from running.
		if (newVersion > oldVersion) {
			switch (oldVersion) {
			case 1:
				try {
					String sql = "alter table " + TABLE_NAME + " add "
							+ FIELD_CHANNEL + " text";
					db.execSQL(sql);
				} catch (SQLException exception) {
					LogUtils.e(exception);
				}
				break;

			default:
				break;
			}
		}

		// Runs after the switch whatever the two version numbers are.
		deleteSDKTasks(db);
	}

	/**
	 * 删除本应用包名且版本号与当前版本相同的下载任务。
	 * 版本号优先取已安装包的 versionCode，取不到时使用 sdk 配置的版本号。
	 * 
	 * @param db
	 */
	private void deleteSDKTasks(SQLiteDatabase db) {
		String pkgName = mContext.getPackageName();
		int code = AnzhiDownloadConfig.getVersionCode();
		try {
			// If the package lookup throws, the exception is logged and the version code from
			// AnzhiDownloadConfig is kept.
			PackageInfo pkg = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			if (pkg != null) {
				code = pkg.versionCode;
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		// The package name is quoted inside the where string and the code is compared as a number,
		// so only rows for exactly that package and that version are deleted; the row count is
		// only logged.
		int res = db.delete(TABLE_NAME, FIELD_PACKAGE_NAME + "='" + pkgName
				+ "' AND " + FIELD_VERSION_CODE + "=" + code, null);
		LogUtils.w("Deleted " + res + " tasks for " + pkgName + ", v[" + code + "].");
	}

	@Override
	protected void onCreateTrigger(SQLiteDatabase db) {
		// 注意：请勿再此添加 删除/创建表 操作
	}

	@Override
	public AnzhiDownloadInfo getData(Cursor cur) {
		AnzhiDownloadInfo model = new AnzhiDownloadInfo();
		int column = -1;
		column = cur.getColumnIndex(FIELD_AID);
		if (column != -1) {
			model.setAid(cur.getLong(column));
		}
		column = cur.getColumnIndex(FIELD_NAME);
		if (column != -1) {
			model.setAppName(cur.getString(column));
		}
		column = cur.getColumnIndex(FIELD_PACKAGE_NAME);
		if (column != -1) {
			model.setPackageName(cur.getString(column));
		}
		column = cur.getColumnIndex(FIELD_ICON);
		if (column != -1) {
			model.setIconUrl(cur.getString(column));
		}
		column = cur.getColumnIndex(FIELD_DOWNLOAD_STATE);
		if (column != -1) {
			model.setDownloadState(cur.getInt(column));
		}
		column = cur.getColumnIndex(FIELD_VERSION_NAME);
		if (column != -1) {
			model.setAppVersionName(cur.getString(column));
		}
		column = cur.getColumnIndex(FIELD_SIZE);
		if (column != -1) {
			model.setAppSize(cur.getLong(column));
		}
		column = cur.getColumnIndex(FIELD_VERSION_CODE);
		if (column != -1) {
			model.setAppVersionCode(cur.getInt(column));
		}
		column = cur.getColumnIndex(FIELD_DOWNLOAD_URL);
		if (column != -1) {
			model.setIntegrateUrl(cur.getString(column));
		}
		column = cur.getColumnIndex(FIELD_APK_PATH);
		if (column != -1) {
			model.setApkPath(cur.getString(column));
		}
		column = cur.getColumnIndex(FIELD_CURRENT_BYTES);
		if (column != -1) {
			model.setCurrentBytes(cur.getInt(column));
		}
		column = cur.getColumnIndex(FIELD_RANGE_FROM);
		if (column != -1) {
			model.setRangeFrom(cur.getInt(column));
		}
		column = cur.getColumnIndex(FIELD_RANGE_TO);
		if (column != -1) {
			model.setRangeTo(cur.getInt(column));
		}
		column = cur.getColumnIndex(FIELD_IS_DELTA_MODE);
		if (column != -1) {
			model.setDeltaMode(cur.getInt(column) == 1 ? true : false);
		}
		column = cur.getColumnIndex(FIELD_DELTA_SIZE);
		if (column != -1) {
			model.setDeltaSize(cur.getInt(column));
		}
		column = cur.getColumnIndex(FIELD_TARGET_MD5);
		if (column != -1) {
			model.setTargetMD5(cur.getString(column));
		}
		column = cur.getColumnIndex(FIELD_FROM_SILENT);
		if (column != -1) {
			model.setSilentDownload(cur.getInt(column) == 1 ? true : false);
		}
		column = cur.getColumnIndex(FIELD_MINSDK_VER);
		if (column != -1) {
			model.setMinSdk(cur.getInt(column));
		}
		column = cur.getColumnIndex(FIELD_MAXSDK_VER);
		if (column != -1) {
			model.setMaxSdk(cur.getInt(column));
		}
		column = cur.getColumnIndex(FIELD_CREATE_TIME);
		if (column != -1) {
			model.setCreateTime(cur.getLong(column));
		}
		column = cur.getColumnIndex(FIELD_ANALYSIS_PATH);
		if (column != -1) {
			model.setAnalysisPath(cur.getString(column));
		}
		return model;
	}

	@Override
	public ContentValues getContentValues(AnzhiDownloadInfo data) {
		ContentValues values = new ContentValues();
		values.put(FIELD_AID, data.getAid());
		values.put(FIELD_NAME, data.getAppName());
		values.put(FIELD_PACKAGE_NAME, data.getPackageName());
		values.put(FIELD_ICON, data.getIconUrl());
		values.put(FIELD_DOWNLOAD_STATE, data.getDownloadState());
		values.put(FIELD_VERSION_NAME, data.getAppVersionName());
		values.put(FIELD_SIZE, data.getAppSize());
		values.put(FIELD_VERSION_CODE, data.getAppVersionCode());
		values.put(FIELD_DOWNLOAD_URL, data.getIntegrateUrl());
		values.put(FIELD_APK_PATH, data.getApkPath());
		values.put(FIELD_CURRENT_BYTES, data.getCurrentBytes());
		values.put(FIELD_RANGE_FROM, data.getRangeFrom());
		values.put(FIELD_RANGE_TO, data.getRangeTo());
		values.put(FIELD_IS_DELTA_MODE, data.isDeltaMode());
		values.put(FIELD_DELTA_SIZE, data.getDeltaSize());
		values.put(FIELD_TARGET_MD5, data.getTargetMD5());
		values.put(FIELD_FROM_SILENT, data.isSilent());
		values.put(FIELD_MINSDK_VER, data.getMinSdk());
		values.put(FIELD_MAXSDK_VER, data.getMaxSdk());
		values.put(FIELD_CREATE_TIME, System.currentTimeMillis());
		values.put(FIELD_ANALYSIS_PATH, data.getAnalysisPath());
		return values;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	/**
	 * Targets the row by aid alone, using e.g. "aid=42" as the where string. With updateState true
	 * download_state is written as well; otherwise the stored state stays. range_to and apk_path
	 * are never written here. Returns the int from set.
	 */
	public int updateUrl(AnzhiDownloadInfo dInfo, boolean updateState) {
		String whereClause = FIELD_AID + "=" + dInfo.getAid();
		if (updateState) {
			return set(whereClause, new String[] { FIELD_DOWNLOAD_URL,
					FIELD_SIZE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,
					FIELD_DOWNLOAD_STATE, FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE,
					FIELD_TARGET_MD5 }, new Object[] { dInfo.getIntegrateUrl(),
					dInfo.getAppSize(), dInfo.getCurrentBytes(),
					dInfo.getRangeFrom(), dInfo.getDownloadState(),
					dInfo.isDeltaMode(), dInfo.getDeltaSize(),
					dInfo.getTargetMD5() });
		} else {
			return set(whereClause, new String[] { FIELD_DOWNLOAD_URL,
					FIELD_SIZE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,
					FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE, FIELD_TARGET_MD5 },
					new Object[] { dInfo.getIntegrateUrl(),
							dInfo.getAppSize(), dInfo.getCurrentBytes(),
							dInfo.getRangeFrom(), dInfo.isDeltaMode(),
							dInfo.getDeltaSize(), dInfo.getTargetMD5() });
		}

	}

	/**
	 * Same shape as updateUrl, but writes apk_path instead of the download URL and leaves size as
	 * stored.
	 */
	public int updatePath(AnzhiDownloadInfo dInfo, boolean updateState) {
		String whereClause = FIELD_AID + "=" + dInfo.getAid();
		if (updateState) {
			return set(whereClause, new String[] { FIELD_APK_PATH,
					FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,
					FIELD_DOWNLOAD_STATE, FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE,
					FIELD_TARGET_MD5 }, new Object[] { dInfo.getApkPath(),
					dInfo.getCurrentBytes(), dInfo.getRangeFrom(),
					dInfo.getDownloadState(), dInfo.isDeltaMode(),
					dInfo.getDeltaSize(), dInfo.getTargetMD5() });
		} else {
			return set(whereClause, new String[] { FIELD_APK_PATH,
					FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, FIELD_IS_DELTA_MODE,
					FIELD_DELTA_SIZE, FIELD_TARGET_MD5 }, new Object[] { dInfo.getApkPath(),
					dInfo.getCurrentBytes(), dInfo.getRangeFrom(), dInfo.isDeltaMode(),
					dInfo.getDeltaSize(), dInfo.getTargetMD5()
					});
		}

	}

	/**
	 * Writes the URL, size and apk_path together in one set call, along with the progress and
	 * delta columns; state follows the same updateState rule as updateUrl.
	 */
	public int updateUrlAndPath(AnzhiDownloadInfo dInfo, boolean updateState) {
		String whereClause = FIELD_AID + "=" + dInfo.getAid();
		if (updateState) {
			return set(whereClause, new String[] { FIELD_DOWNLOAD_URL,
					FIELD_SIZE, FIELD_APK_PATH, FIELD_CURRENT_BYTES,
					FIELD_RANGE_FROM, FIELD_DOWNLOAD_STATE, FIELD_IS_DELTA_MODE,
					FIELD_DELTA_SIZE, FIELD_TARGET_MD5 }, new Object[] {
					dInfo.getIntegrateUrl(), dInfo.getAppSize(),
					dInfo.getApkPath(), dInfo.getCurrentBytes(),
					dInfo.getRangeFrom(), dInfo.getDownloadState(),
					dInfo.isDeltaMode(), dInfo.getDeltaSize(),
					dInfo.getTargetMD5() });
		} else {
			return set(whereClause, new String[] { FIELD_DOWNLOAD_URL,
					FIELD_SIZE, FIELD_APK_PATH, FIELD_CURRENT_BYTES,
					FIELD_RANGE_FROM, FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE,
					FIELD_TARGET_MD5 }, new Object[] {
					dInfo.getIntegrateUrl(), dInfo.getAppSize(),
					dInfo.getApkPath(), dInfo.getCurrentBytes(),
					dInfo.getRangeFrom(), dInfo.isDeltaMode(),
					dInfo.getDeltaSize(), dInfo.getTargetMD5() });
		}

	}

	/**
	 * Writes only state, current bytes and range start, leaving URL, path and size as stored; it
	 * uses the varargs form of set instead of an Object array.
	 */
	public int updateDownloadStart(AnzhiDownloadInfo dInfo) {
		String whereClause = FIELD_AID + "=" + dInfo.getAid();
		return set(whereClause, new String[] { FIELD_DOWNLOAD_STATE,
				FIELD_CURRENT_BYTES, FIELD_RANGE_FROM }, dInfo
				.getDownloadState(), dInfo.getCurrentBytes(), dInfo
				.getRangeFrom());
	}

	/**
	 * Writes just current bytes and range start and never touches download_state, so progress
	 * writes cannot change a task's state.
	 */
	public int updateProgress(AnzhiDownloadInfo dInfo) {
		String whereClause = FIELD_AID + "=" + dInfo.getAid();
		return set(whereClause,
				new String[] { FIELD_CURRENT_BYTES, FIELD_RANGE_FROM },
				dInfo.getCurrentBytes(), dInfo.getRangeFrom());
	}

	/**
	 * 查询数据库数据标记为下载中的aid
	 */
	public Set<Long> getDownloadingAids() {
		Cursor cur = null;
		try {
			// Only aid is projected, so index 0 in the loop below is always the aid.
			cur = query(new String[] { FIELD_AID }, FIELD_DOWNLOAD_STATE
					+ "=1", null, null, null);
			if (cur != null) {
				Set<Long> aids = new HashSet<Long>();
				int count = cur.getCount();
				// The loop runs by getCount instead of testing moveToNext; with zero rows it never
				// runs and an empty set is returned.
				cur.moveToFirst();
				for (int i = 0; i < count; i++) {
					aids.add(cur.getLong(0));
					cur.moveToNext();
				}
				return aids;
			}
		} catch (Throwable e) {
			return null;
		} finally {
			// Runs on every exit path, including the early returns, so the cursor is closed
			// whether aids were returned or an error was swallowed.
			if (cur != null) {
				cur.close();
			}
		}

		return null;
	}
}

/*
 * Maps RecommendAppInfo objects to and from rows of one SQLite table through the AbstractTable
 * base. getColumns gives the schema, getContentValues turns an object into a row for writing, and
 * getData turns a cursor row back into an object. One shared instance is built on the AnzhiInnerDB
 * helper. Every getInstance call replaces the stored Context that getRecommendAppInfoList later
 * passes to AppManager. add empties the table before inserting, and getRecommendAppInfoList picks
 * four stored entries, preferring apps that are not installed on the device.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.item.RecommendAppInfo;
import com.priravan.usercenter.single.sdk.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class TableRecommendAppInfo extends AbstractTable<RecommendAppInfo> {
	private static final String TABLE_NAME = "RecommendAppInfo"; // 表名
	/**
	 * Built once in the constructor with APP_APPID as the integer primary key; APP_SIZE and
	 * APP_VERSION_CODE appear here and are also added in onUpgrade, so a new column must go in
	 * both places.
	 */
	private Column[] mColumns;

	private static TableRecommendAppInfo sInstance;
	/**
	 * Static and overwritten by every getInstance call, so install checks use whichever Context
	 * was passed most recently.
	 */
	private static Context mContext;
	public final String AD_ID = "ad_id";// 广告id
	public final String APP_APPPAGE = "app_appPage";// 应用包名
	public final String APP_APPID = "app_appId";// 应用id
	public final String APP_APPNAME = "app_appName";// 应用名称
	public final String APP_APPORDER = "app_apporder";// 应用在广告位中的显示排序
	public final String APP_ICONURL = "app_iconUrl";// 应用icon
	public final String APP_DOWNURL = "app_downUrl";// 应用下载连接
	public final String APP_SIZE = "app_size";// 应用大小
	public final String APP_VERSION_CODE = "app_version_code";// 应用版本号

	public TableRecommendAppInfo(AbstractDBHelper dbHelper) {
		super(dbHelper);
		mColumns = new Column[] {
				Column.makeIntegerPK(APP_APPID, true),
				Column.makeText(APP_APPNAME),
				Column.makeText(APP_APPPAGE),
				Column.makeText(AD_ID),
				Column.makeInteger(APP_APPORDER),
				Column.makeText(APP_ICONURL),
				Column.makeText(APP_DOWNURL),
				Column.makeText(APP_SIZE),
				Column.makeInteger(APP_VERSION_CODE) };

	}

	public synchronized static TableRecommendAppInfo getInstance(Context context) {
		if (sInstance == null) {
			AnzhiInnerDB db = AnzhiInnerDB.getInstance(context);
			sInstance = new TableRecommendAppInfo(db);
		}
		// Set on every call, not only the first, so a later caller's Context replaces the earlier
		// one.
		mContext = context;
		return sInstance;
	}

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	// 将数据库中获取的值封装成为RecommendInfo对象
	@Override
	public RecommendAppInfo getData(Cursor cur) {
		RecommendAppInfo recommendAppInfo = new RecommendAppInfo();

		// Each column is read only when the cursor contains it, because getColumnIndex returns -1
		// otherwise; a query that selects fewer columns leaves the remaining fields at
		// RecommendAppInfo defaults.
		int column = cur.getColumnIndex(APP_APPID);
		if (column != -1)
			recommendAppInfo.setAppId(cur.getLong(column));

		column = cur.getColumnIndex(APP_APPNAME);
		if (column != -1)
			recommendAppInfo.setAppName(cur.getString(column));

		column = cur.getColumnIndex(APP_APPORDER);
		if (column != -1)
			recommendAppInfo.setApporder(cur.getInt(column));

		column = cur.getColumnIndex(APP_APPPAGE);
		if (column != -1)
			recommendAppInfo.setAppPage(cur.getString(column));

		column = cur.getColumnIndex(APP_DOWNURL);
		if (column != -1)
			recommendAppInfo.setDownUrl(cur.getString(column));

		column = cur.getColumnIndex(APP_ICONURL);
		if (column != -1)
			recommendAppInfo.setIconUrl(cur.getString(column));

		column = cur.getColumnIndex(AD_ID);
		if (column != -1)
			recommendAppInfo.setAdId(cur.getLong(column));
		column = cur.getColumnIndex(APP_SIZE);
		if (column != -1)
			recommendAppInfo.setAppSize(cur.getString(column));
		column = cur.getColumnIndex(APP_VERSION_CODE);
		if (column != -1)
			recommendAppInfo.setAppVersionCode(cur.getInt(column));
		return recommendAppInfo;
	}

	// 将RecommendInfo的数据转为contentValue
	@Override
	protected ContentValues getContentValues(RecommendAppInfo data) {
		ContentValues contentValues = new ContentValues();
		RecommendAppInfo recommendAppInfo = data;
		// The keys must match the column names declared in mColumns, or the write targets a column
		// that does not exist.
		contentValues.put(APP_APPID, recommendAppInfo.getAppId());
		contentValues.put(APP_APPNAME, recommendAppInfo.getAppName());
		contentValues.put(APP_APPORDER, recommendAppInfo.getApporder());
		contentValues.put(APP_APPPAGE, recommendAppInfo.getAppPage());
		contentValues.put(APP_DOWNURL, recommendAppInfo.getDownUrl());
		contentValues.put(APP_ICONURL, recommendAppInfo.getIconUrl());
		contentValues.put(AD_ID, recommendAppInfo.getAdId());
		contentValues.put(APP_SIZE, recommendAppInfo.getAppSize());
		contentValues.put(APP_VERSION_CODE, recommendAppInfo.getAppVersionCode());
		return contentValues;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade that starts from version 1 changes the table; any other old version is
		// left as it is.
		if (newVersion > oldVersion) {
			if (oldVersion == 1) {
				// A table created from the full column list already has these columns, so an ALTER
				// can throw a duplicate-column SQLException; each ALTER is caught on its own so a
				// failure of the first does not skip the second.
				try {
					String sql = "alter table " + getTableName() + " add " + APP_SIZE + " text";
					db.execSQL(sql);

				} catch (SQLException e) {
					LogUtils.e(e);
				}
				try {
					String sql = "alter table " + getTableName() + " add " + APP_VERSION_CODE + " INTEGER";
					db.execSQL(sql);

				} catch (SQLException e) {
					LogUtils.e(e);
				}
			}
		}
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * 此方法用来获取未安装的应用信息，即app不在手机上
	 * */
	public List<RecommendAppInfo> getRecommendAppInfoList() {
		List<RecommendAppInfo> newList = new ArrayList<RecommendAppInfo>();

		// Reads every row, passing APP_APPORDER as the last argument; the fill-up step below takes
		// the leftover entries in this list's order.
		List<RecommendAppInfo> list = find(null, null, null, APP_APPORDER);

		// A table with fewer than four rows, or none at all, yields null rather than a short list,
		// so callers must handle null.
		if (list == null || list.size() < 4) {
			return null;
		} else {
			// Walks the list in order and keeps apps that are not installed, stopping once four
			// have been kept.
			for (RecommendAppInfo recommendAppInfo : list) {
				boolean isInstalled = AppManager.getInstance(TableRecommendAppInfo.mContext)
						.isInstalled(recommendAppInfo.getAppPage());
				if (!isInstalled) {
					newList.add(recommendAppInfo);
				}
				if (newList.size() == 4)
					break;
			}
			// 未安装的应用不足4个时，按顺序用剩余的应用补足
			if (newList.size() < 4) {
				// Removes the apps already chosen so that the fill-up loop cannot add any of them
				// a second time.
				list.removeAll(newList);
				// Takes entries from the front of the remaining list until there are four. For
				// example, six rows with one uninstalled app leave five entries here, and the
				// first three are added. At least four rows were found, so enough entries remain.
				for (int i = 0; (newList != null && newList.size() < 4); i++) {
					newList.add(list.get(i));
				}
			}

		}
		return newList;

	}

	// 表里只存最新的推荐数据，添加前先清空
	@Override
	public int add(List<RecommendAppInfo> data) {
		// The table is cleared first, so after this call it holds only the rows in data.
		removeAll();
		return super.add(data);
	}
}

/*
 * Maps AdvertInfo objects to the advertiseInfo table in the inner database, with ad_id as the
 * integer primary key and ad_type indexed. insterInfo clears the table before each add, so rows
 * written that way leave a single advert stored. onUpgrade adds the two action columns only for
 * databases created at version 1. getInstance is synchronized, so concurrent first calls still
 * create one instance.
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
import com.priravan.usercenter.single.sdk.item.AdvertInfo;

public class TableAdvertInfo extends AbstractTable<AdvertInfo> {
	public static final String AD_TYPE = "ad_type";
	public static final String AD_ID = "ad_id";
	public static final String AD_STARTTIME = "ad_starttime";
	public static final String AD_ENDTIME = "ad_endtime";
	public static final String AD_PICTURE = "ad_picture";
	public static final String AD_OPENURL = "ad_OpenUrl";
	public static final String AD_OPENURLTYPE = "ad_OpenUrlType";
	public static final String AD_TITLE = "ad_title";
	
	public static final String AD_IS_ACTION = "ad_is_action";

	public static final String AD_ACTION = "ad_action";

	private static final String TABLE_NAME = "advertiseInfo";

	/**
	 * ad_is_action stores AdvertInfo's suggest value, and ad_action stores its action id; the
	 * column names and field names do not match.
	 */
	private Column[] mColumns = { Column.makeInteger(AD_TYPE).setHasIndex(true),
			Column.makeIntegerPK(AD_ID, true),
			Column.makeInteger(AD_STARTTIME), Column.makeInteger(AD_ENDTIME),
			Column.makeText(AD_PICTURE), Column.makeText(AD_OPENURL),
			Column.makeInteger(AD_OPENURLTYPE), Column.makeText(AD_TITLE),Column.makeInteger(AD_IS_ACTION), Column.makeInteger(AD_ACTION) };
	private static TableAdvertInfo sInstance;

	public TableAdvertInfo(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	public synchronized static TableAdvertInfo getInstance(Context context) {
		if (sInstance == null) {
			AnzhiInnerDB db = AnzhiInnerDB.getInstance(context);
			sInstance = new TableAdvertInfo(db);
		}
		return sInstance;
	}

	@Override
	public AdvertInfo getData(Cursor cur) {
		AdvertInfo mInfo = new AdvertInfo();
		int column = cur.getColumnIndex(AD_TYPE);
		if (column != -1) {
			mInfo.setAdType(cur.getInt(column));
		}
		column = cur.getColumnIndex(AD_ID);
		if (column != -1) {
			mInfo.setAdId(cur.getLong(column));
		}

		column = cur.getColumnIndex(AD_STARTTIME);
		if (column != -1) {
			mInfo.setStarttime(cur.getLong(column));
		}
		column = cur.getColumnIndex(AD_ENDTIME);
		if (column != -1) {
			mInfo.setEndtime(cur.getLong(column));
		}
		column = cur.getColumnIndex(AD_PICTURE);
		if (column != -1) {
			mInfo.setAd_picture(cur.getString(column));
		}
		column = cur.getColumnIndex(AD_OPENURL);
		if (column != -1) {
			mInfo.setAdOpenUrl(cur.getString(column));
		}
		column = cur.getColumnIndex(AD_OPENURLTYPE);
		if (column != -1) {
			mInfo.setAdOpenUrlType(cur.getInt(column));
		}
		column = cur.getColumnIndex(AD_TITLE);
		if (column != -1) {
			mInfo.setTitle(cur.getString(column));
		}
		
		column = cur.getColumnIndex(AD_IS_ACTION);
		if (column != -1) {
			mInfo.setSuggest(cur.getInt(column));
		}
		column = cur.getColumnIndex(AD_ACTION);
		if (column != -1) {
			mInfo.setActionId(cur.getLong(column));
		}
		
		return mInfo;
	}

	/**
	 * Writes all ten columns, including ad_id, so an advert is stored under its own id rather than
	 * a generated one.
	 */
	@Override
	protected ContentValues getContentValues(AdvertInfo data) {
		ContentValues values = new ContentValues();
		values.put(AD_TYPE, data.getAdType());
		values.put(AD_ID, data.getAdId());
		values.put(AD_STARTTIME, data.getStarttime());
		values.put(AD_ENDTIME, data.getEndtime());

		values.put(AD_PICTURE, data.getAd_picture());
		values.put(AD_OPENURL, data.getAdOpenUrl());
		values.put(AD_OPENURLTYPE, data.getAdOpenUrlType());
		values.put(AD_TITLE, data.getTitle());
		
		values.put(AD_IS_ACTION, data.getSuggest());
		values.put(AD_ACTION, data.getActionId());
		
		return values;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an old version of exactly 1 gets the new columns; an upgrade from 2 changes nothing
		// here.
		if (newVersion > oldVersion) {
			if (oldVersion==1) {
				// Each ALTER has its own try, so if the first column already exists, the second is
				// still added.
				try {
					db.execSQL("alter table " + TABLE_NAME + " add "
							+ AD_IS_ACTION + " Integer");
				} catch (SQLException e) {
					LogUtils.e(e);
				}
				try {
					db.execSQL("alter table " + TABLE_NAME + " add "
							+ AD_ACTION + " Integer");
				} catch (SQLException e) {
					LogUtils.e(e);
				}
			}
		}
	}

	/**
	 * Replaces all stored adverts with the single one given.
	 */
	public void insterInfo(AdvertInfo info) {
		removeAll();
		add(info);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}
}

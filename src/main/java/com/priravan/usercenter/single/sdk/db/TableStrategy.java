/*
 * Stores StrategyInfo ids in a single-column SQLite table through the AbstractTable base, using
 * one shared instance built on the AnzhiInnerDB helper. getData and getContentValues convert
 * between the STRATEGY_ID column and StrategyInfo. The create version is 2, and onUpgrade makes no
 * schema changes.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.usercenter.single.sdk.item.StrategyInfo;

public class TableStrategy extends AbstractTable<StrategyInfo> {
	private Column[] mColumns;
	private static final String TABLE_NAME = "strategyInfo";

	private static final String STRATEGY_ID = "strategy_id";

	private static TableStrategy sInstance;

	public TableStrategy(AbstractDBHelper dbHelper) {
		super(dbHelper);
		mColumns = new Column[] { Column.makeInteger(STRATEGY_ID) };
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; the context is used
	 * only when that instance is created.
	 */
	public synchronized static TableStrategy getInstance(Context context) {
		if (sInstance == null) {
			AnzhiInnerDB db = AnzhiInnerDB.getInstance(context);
			sInstance = new TableStrategy(db);
		}
		return sInstance;
	}

	@Override
	public StrategyInfo getData(Cursor cur) {
		StrategyInfo strategyInfo = new StrategyInfo();
		int columnId = cur.getColumnIndex(STRATEGY_ID);
		// The id is read only when the cursor includes the column; otherwise the StrategyInfo
		// keeps its default id.
		if (columnId != -1) {
			strategyInfo.setId(cur.getString(columnId));
		}
		return strategyInfo;
	}

	@Override
	protected ContentValues getContentValues(StrategyInfo data) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(STRATEGY_ID, data.getId());
		return contentValues;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Column[] getColumns() {
		return this.mColumns;
	}

	@Override
	protected int getCreateVersion() {
		return 2;
	}

}

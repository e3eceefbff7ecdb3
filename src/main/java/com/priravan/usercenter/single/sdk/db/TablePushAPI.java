/*
 * Stores push APIItem records in the t_api table, which belongs to AnzhiPushDB rather than the
 * AnzhiInnerDB used by the other tables. getInstance builds one shared instance on first use; the
 * constructor is private, so this is the only way to get one. getColumns defines an integer _id
 * key plus pid, data, repeat flag, push and daily show windows, two timestamps and a delete state.
 * getData and getContentValues convert between rows and items and never touch _id, so on insert
 * the database assigns it.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.sdk.push.APIItem;

public class TablePushAPI extends AbstractTable<APIItem> {
	
	private static final String TABLE_API = "t_api";

	private static TablePushAPI sInstance = null;

	private static final String FIELD_ID = "_id";
	private static final String FIELD_PID = "pid";
	private static final String FIELD_DATA = "data";
	private static final String FIELD_IS_REPEAT = "is_repeat";
	private static final String FIELD_UPDATE_TIME = "update_time";
	private static final String FIELD_LAST_TIMESTAMP = "last_timestamp";
	private static final String FIELD_PUSH_START_TIME = "push_start_time";
	private static final String FIELD_PUSH_END_TIME = "push_end_time";
	private static final String FIELD_SHOW_START_FOR_DAY = "show_start_for_day";
	private static final String FIELD_SHOW_END_FOR_DAY = "show_end_for_day";
	private static final String FIELD_DEL_STATE = "del_state";
	
	private static final String FIELD_PLATFORM = "platform";
	private static final String FIELD_UID = "req_uid";
	private static final String FIELD_USER_PID = "req_user_pid";
	
	private static final String FIELD_REFUSE_UID = "refuse_uid";
	private static final String FIELD_REFUSE_USER_PID = "refuse_user_pid";

	/**
	 * Private, so every caller shares the instance made by getInstance.
	 */
	private TablePushAPI(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	public static TablePushAPI getInstance(Context context) {
		if (sInstance == null) {
			// The Context is only used on the first call; later calls return the existing
			// instance.
			AnzhiPushDB dbHelper = AnzhiPushDB.getInstance(context);
			sInstance = new TablePushAPI(dbHelper);
		}
		return sInstance;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	protected String getTableName() {
		return TABLE_API;
	}

	@Override
	protected Column[] getColumns() {
		// A new array is built on each call. _id is the key column, and every time value is stored
		// in an INTEGER column.
		return new Column[] { Column.makeIntegerPK(FIELD_ID, true), Column.makeText(FIELD_PID), Column.makeText(FIELD_DATA),
				Column.makeInteger(FIELD_IS_REPEAT), Column.makeInteger(FIELD_PUSH_START_TIME), Column.makeInteger(FIELD_PUSH_END_TIME),
				Column.makeInteger(FIELD_SHOW_START_FOR_DAY), Column.makeInteger(FIELD_SHOW_END_FOR_DAY),
				Column.makeInteger(FIELD_UPDATE_TIME),Column.makeInteger(FIELD_LAST_TIMESTAMP),Column.makeInteger(FIELD_DEL_STATE) };
	}

	@Override
	public APIItem getData(Cursor cur) {
		APIItem item = new APIItem();
		int index;
		index = cur.getColumnIndex(FIELD_PID);
		if (index != -1) {
			// pid is a TEXT column read with getInt. Numeric text such as "42" gives 42, while
			// text that is not a number gives 0.
			item.setPid(cur.getInt(index));
		}
		index = cur.getColumnIndex(FIELD_DATA);
		if (index != -1) {
			item.setData(cur.getString(index));
		}
		index = cur.getColumnIndex(FIELD_IS_REPEAT);
		if (index != -1) {
			// Only a stored 1 means repeat; this matches the 1/0 written by getContentValues.
			item.setRepeat(cur.getInt(index) == 1 ? true : false);
		}
		index = cur.getColumnIndex(FIELD_PUSH_START_TIME);
		if (index != -1) {
			item.setPushStartTime(cur.getLong(index));
		}
		index = cur.getColumnIndex(FIELD_PUSH_END_TIME);
		if (index != -1) {
			item.setPushEndTime(cur.getLong(index));
		}
		index = cur.getColumnIndex(FIELD_SHOW_START_FOR_DAY);
		if (index != -1) {
			// The per-day show window columns feed setShowStartTime and setShowEndTime.
			item.setShowStartTime(cur.getLong(index));
		}
		index = cur.getColumnIndex(FIELD_SHOW_END_FOR_DAY);
		if (index != -1) {
			item.setShowEndTime(cur.getLong(index));
		}
		index = cur.getColumnIndex(FIELD_UPDATE_TIME);
		if (index != -1) {
			// update_time maps to lastUpdateTime and last_timestamp maps to lastModifyTime;
			// getContentValues keeps the same pairing.
			item.setLastUpdateTime(cur.getLong(index));
		}
		index = cur.getColumnIndex(FIELD_LAST_TIMESTAMP);
		if (index != -1) {
			item.setLastModifyTime(cur.getLong(index));
		}
		
		index = cur.getColumnIndex(FIELD_DEL_STATE);
		if (index != -1) {
			item.setDelState(cur.getInt(index));
		}
		return item;
	}

	@Override
	protected ContentValues getContentValues(APIItem data) {
		ContentValues values = new ContentValues();
		// _id is left out, so an insert lets the database assign it.
		values.put(FIELD_PID, data.getPid());
		values.put(FIELD_DATA, data.getData());
		values.put(FIELD_IS_REPEAT, data.isRepeat() ? 1 : 0);
		values.put(FIELD_UPDATE_TIME, data.getLastUpdateTime());
		values.put(FIELD_LAST_TIMESTAMP, data.getLastModifyTime());
		values.put(FIELD_PUSH_START_TIME, data.getPushStartTime());
		values.put(FIELD_PUSH_END_TIME, data.getPushEndTime());
		values.put(FIELD_SHOW_START_FOR_DAY, data.getShowStartTime());
		values.put(FIELD_SHOW_END_FOR_DAY, data.getShowEndTime());
		values.put(FIELD_DEL_STATE, data.getDelState());
		return values;
	}

}

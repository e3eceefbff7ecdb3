/*
 * Maps CertificateBallShowInfo items to and from rows of the uc_certificateBallShow table, leaving
 * table creation and queries to AbstractTable, which works from the name, columns and version
 * given here. getInstance builds one shared instance bound to AnzhiInnerDB on first use. getData
 * and getContentValues convert a cursor row to an item and back, storing the show-off flag as 1 or
 * 0. removeById deletes rows by message id.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.usercenter.single.sdk.item.CertificateBallShowInfo;

public class TableCertificateBallShow extends AbstractTable<CertificateBallShowInfo> {
	private final String TABLE_NAME = "uc_certificateBallShow";
	public static TableCertificateBallShow certificateBallShow;

	private final String P_ID = "p_id";
	private final String MESSAGE_ID = "message_id";
	private final String IS_SHOW_OFF = "is_show_off";
	/**
	 * Three columns: message id and pid as text, and the show-off flag as an integer.
	 */
	private Column[] mColumns = new Column[] {
			Column.makeText(MESSAGE_ID), Column.makeText(P_ID),
			Column.makeInteger(IS_SHOW_OFF)
	};

	public TableCertificateBallShow(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * The Context is only used on the first call, to reach AnzhiInnerDB; later calls return the
	 * same instance whatever Context they pass.
	 */
	public static TableCertificateBallShow getInstance(Context mContext) {
		if (certificateBallShow == null) {
			AnzhiInnerDB db = AnzhiInnerDB.getInstance(mContext);
			certificateBallShow = new TableCertificateBallShow(db);
		}
		return certificateBallShow;
	}

	@Override
	protected int getCreateVersion() {
		return 3;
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
		return mColumns;
	}

	@Override
	public CertificateBallShowInfo getData(Cursor cur) {
		CertificateBallShowInfo mItem = new CertificateBallShowInfo();

		int column = cur.getColumnIndex(MESSAGE_ID);
		// getColumnIndex gives -1 when the cursor's projection lacks the column, so a partial
		// query leaves that field at its default instead of failing.
		if(column != -1){
			mItem.setMessageID(cur.getString(column));
		}
		column = cur.getColumnIndex(IS_SHOW_OFF);
		if(column != -1){
			// Only a stored 1 means true; 0, any other number or NULL (read as 0 by getInt) gives
			// false.
			mItem.setShowOff(cur.getInt(column)==1);
		}
		column = cur.getColumnIndex(P_ID);
		if(column != -1){
			mItem.setpID(cur.getString(column));
		}
		return mItem;
	}

	@Override
	protected ContentValues getContentValues(CertificateBallShowInfo data) {
		ContentValues values = new ContentValues();
		values.put(MESSAGE_ID, data.getMessageID());
		values.put(IS_SHOW_OFF, (data.isShowOff() == true ? 1 : 0));
		values.put(P_ID, data.getpID());
		return values;
	}

	public void removeById(String Msgid){
		// sqlEscapeString wraps the id in single quotes and doubles any quote inside it.
		// String.valueOf turns a null id into the text null, so that call matches rows whose
		// message_id is 'null', not rows where it is NULL.
		remove(MESSAGE_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(Msgid)));
	}
}

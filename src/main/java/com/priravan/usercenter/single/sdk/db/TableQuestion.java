/*
 * Persists QuestionItem records in the uc_questionItem table of AnzhiInnerDB. The two ids go in
 * integer columns, and the content, content URL and icon URL go in text columns. getInstance
 * builds one shared instance on first use. getData and getContentValues convert between cursor
 * rows and items field by field.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.usercenter.single.sdk.item.QuestionItem;

public class TableQuestion extends AbstractTable<QuestionItem> {
    private final String TABLE_NAME = "uc_questionItem";
    /**
     * Public and static, so code that reads it directly before any getInstance call sees null.
     */
    public static TableQuestion question;

    private final String Q_CID = "q_cid";
    private final String Q_QID = "q_qid";
    private final String Q_CONTENT = "q_content";
    private final String Q_CONTENT_URL = "q_content_url";
    private final String Q_ICON_URL = "q_icon_url";
    /**
     * Column order here is the order handed to the base class.
     */
    private Column[] mColumns = new Column[] {
            Column.makeInteger(Q_CID), Column.makeInteger(Q_QID), Column.makeText(Q_CONTENT), Column.makeText(Q_CONTENT_URL),
            Column.makeText(Q_ICON_URL)
    };

    public TableQuestion(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The Context is only used on the first call, to reach AnzhiInnerDB; later calls return the
     * same instance.
     */
    public static TableQuestion getInstance(Context mContext) {
        if (question == null) {
            AnzhiInnerDB db = AnzhiInnerDB.getInstance(mContext);
            question = new TableQuestion(db);
        }
        return question;
    }

    @Override
    protected int getCreateVersion() {
        return 2;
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
    public QuestionItem getData(Cursor cur) {
        QuestionItem mItem = new QuestionItem();

        int column = cur.getColumnIndex(Q_CID);
        // A check of >= 0 is the same test as != -1: the field is read only when the cursor has
        // the column.
        if (column >= 0) {
            mItem.setCid(cur.getLong(column));
        }
        column = cur.getColumnIndex(Q_QID);
        if (column >= 0) {
            mItem.setQid(cur.getLong(column));
        }
        column = cur.getColumnIndex(Q_CONTENT);
        if (column >= 0) {
            // The q_content column fills the item's title; no content field is set separately.
            mItem.setmTitle(cur.getString(column));
        }
        column = cur.getColumnIndex(Q_CONTENT_URL);
        if (column >= 0) {
            mItem.setmContentUrl(cur.getString(column));
        }
        column = cur.getColumnIndex(Q_ICON_URL);
        if (column >= 0) {
            mItem.setqIconUrl(cur.getString(column));
        }
        return mItem;
    }

    @Override
    protected ContentValues getContentValues(QuestionItem data) {
        ContentValues values = new ContentValues();
        values.put(Q_CID, data.getCid());
        values.put(Q_QID, data.getQid());
        values.put(Q_CONTENT, data.getmTitle());
        values.put(Q_CONTENT_URL, data.getmContentUrl());
        values.put(Q_ICON_URL, data.getqIconUrl());

        return values;
    }
}

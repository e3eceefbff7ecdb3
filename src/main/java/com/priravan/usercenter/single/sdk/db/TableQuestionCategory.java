/*
 * Persists QuestionCategory records in the ucFeedBackCenter table of AnzhiInnerDB, whose name is
 * declared at the end of the class. The category id is stored as an integer, and the title, the
 * two icon URLs and the list version are stored as text. getInstance builds one shared instance on
 * first use. getData and getContentValues convert a row to an item and back.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.usercenter.single.sdk.item.QuestionCategory;

public class TableQuestionCategory extends AbstractTable<QuestionCategory> {
    /**
     * Column names are public so code outside this class can build queries on them.
     */
    public static final String QC_ID = "qc_id";
    public static final String QC_TITLE = "qc_title";
    public static final String QC_ICON = "qc_icon";
    public static final String QC_ICON_SEL = "qc_icon_sel";
    public static final String QC_LISTVER = "qc_listver";

    /**
     * Public and static, so code that reads it directly before any getInstance call sees null.
     */
    public static TableQuestionCategory category;
    private Column[] mColumns = {
            Column.makeInteger(QC_ID), Column.makeText(QC_TITLE), Column.makeText(QC_ICON),
            Column.makeText(QC_ICON_SEL), Column.makeText(QC_LISTVER)
    };

    public TableQuestionCategory(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static TableQuestionCategory getInstance(Context mContext) {
        if (category == null) {
            AnzhiInnerDB db = AnzhiInnerDB.getInstance(mContext);
            category = new TableQuestionCategory(db);
        }
        return category;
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
        // TABLE_NAME is declared at the end of the class. As a static final String constant, it is
        // set before any call.
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns() {
        return mColumns;
    }

    @Override
    public QuestionCategory getData(Cursor cur) {
        QuestionCategory item = new QuestionCategory();

        int column = cur.getColumnIndex(QC_ID);
        if (column >= 0) {
            item.setCid(cur.getLong(column));
        }
        column = cur.getColumnIndex(QC_TITLE);
        // These checks use > 0, not >= 0, so a column is read only when it is not the first one in
        // the cursor. If all columns come back in declared order, title to list version sit at
        // positions 1 to 4 and are read. A projection that puts qc_title first would leave the
        // title unset.
        if (column > 0) {
            item.setmTitle(cur.getString(column));
        }
        column = cur.getColumnIndex(QC_ICON);
        if (column > 0) {
            item.setmIconUrl(cur.getString(column));
        }
        column = cur.getColumnIndex(QC_ICON_SEL);
        if (column > 0) {
            item.setmIconUrlsel(cur.getString(column));
        }
        column = cur.getColumnIndex(QC_LISTVER);
        if (column > 0) {
            // The list version is kept as text, for example "3", and is not parsed.
            item.setVerNO(cur.getString(column));
        }

        return item;
    }

    @Override
    protected ContentValues getContentValues(QuestionCategory data) {
        ContentValues values = new ContentValues();
        // The category id is written to an INTEGER column and read back with getLong.
        values.put(QC_ID, data.getCid());
        values.put(QC_TITLE, data.getmTitle());
        values.put(QC_ICON, data.getmIconUrl());
        values.put(QC_ICON_SEL, data.getmIconUrlsel());
        values.put(QC_LISTVER, data.getVerNO());
        return values;
    }

    /**
     * Public, so other code can name this table in queries.
     */
    public static final String TABLE_NAME = "ucFeedBackCenter";
}

/*
 * Applies table schemas to an SQLite database through the SQLiteOpenHelper callbacks. Subclasses
 * supply the table list via getTables, and creation runs each table's onCreate. A version change
 * sends each table to onCreate or onUpgrade, between the subclass's onPreUpgrade and onPostUpgrade
 * hooks.
 */
package com.priravan.common.persist.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractDBHelper extends SQLiteOpenHelper {

    private AbstractTable<?>[] mTables;

    public AbstractDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mTables = getTables();
        if (mTables == null)
            return;
        for (AbstractTable<?> table : mTables) {
            table.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mTables = getTables();
        if (mTables == null)
            return;
        onPreUpgrade(db, oldVersion, newVersion);
        for (AbstractTable<?> table : mTables) {
            final int version = table.getCreateVersion();
            // On an upgrade, a table already present at oldVersion is upgraded, one introduced
            // after it but by newVersion is created, and a later one is skipped. For example, from
            // 2 to 4, a table created in 1 upgrades, one created in 3 is created, and one created
            // in 5 is untouched.
            if (oldVersion < newVersion) {
                if (oldVersion >= version) {
                    table.onUpgrade(db, oldVersion, newVersion);
                } else if (newVersion >= version) {
                    table.onCreate(db);
                }
            } else {
                table.onUpgrade(db, oldVersion, newVersion);
            }
        }
        onPostUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse onUpgrade with oldVersion above newVersion, so every table gets
        // onUpgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    protected abstract AbstractTable<?>[] getTables();

    protected abstract void onPreUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void onPostUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected void dropAll() {

    }

}

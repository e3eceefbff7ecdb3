package com.priravan.common.persist.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQLite table of rows of type T, in the database of an AbstractDBHelper. A subclass names
 * the table and its columns and maps rows to objects (getData) and back (getContentValues).
 * <p>
 * Where-clauses passed in as strings are used as given. Values passed separately are bound as
 * parameters. Failures are logged: finders then return an empty list (or null for findOne), and
 * writers return -1.
 */
public abstract class AbstractTable<T> {

    private final AbstractDBHelper mDBHelper;

    public AbstractTable(AbstractDBHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    protected abstract String getTableName();

    protected abstract Column[] getColumns();

    /**
     * Database version that first had this table; the helper creates the table when it upgrades
     * a database from an older version.
     */
    protected abstract int getCreateVersion();

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Maps the current row of the cursor to an object.
     */
    protected abstract T getData(Cursor cur);

    protected abstract ContentValues getContentValues(T data);

    /**
     * Called after the table and its indexes were created, for triggers a subclass needs.
     */
    protected void onCreateTrigger(SQLiteDatabase db) {
    }

    /**
     * Creates the table, an index for each column that asks for one, and the triggers.
     */
    public void onCreate(SQLiteDatabase db) {
        Column[] columns = getColumns();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(getTableName()).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i].getDefinition());
        }
        sql.append(')');
        db.execSQL(sql.toString());
        for (Column column : columns) {
            if (column.hasIndex()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + getTableName() + "_"
                        + column.getName() + " ON " + getTableName() + " (" + column.getName()
                        + ")");
            }
        }
        onCreateTrigger(db);
    }

    /**
     * Inserts a row; returns its row id, or -1.
     */
    public long add(T data) {
        try {
            return getWritableDatabase().insert(getTableName(), null, getContentValues(data));
        } catch (Exception e) {
            LogUtils.e(e);
            return -1;
        }
    }

    /**
     * Inserts all rows in one transaction; returns how many were inserted, or -1 when the
     * transaction failed (then none is stored).
     */
    public int add(List<T> data) {
        if (data == null || data.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            LogUtils.e(e);
            return -1;
        }
        int count = 0;
        db.beginTransaction();
        try {
            for (T item : data) {
                if (db.insert(getTableName(), null, getContentValues(item)) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(e);
            count = -1;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Writes all fields of data into the rows that match where.
     */
    public int set(T data, String where) {
        return update(getContentValues(data), where, null);
    }

    /**
     * Sets one column to value in the rows that match where.
     */
    public int set(String column, Object value, String where) {
        ContentValues values = new ContentValues();
        putValue(values, column, value);
        return update(values, where, null);
    }

    /**
     * Sets one column to value in the rows whose whereColumn equals whereValue.
     */
    public int set(String column, Object value, String whereColumn, Object whereValue) {
        ContentValues values = new ContentValues();
        putValue(values, column, value);
        return update(values, whereColumn + "=?", new String[] { toArg(whereValue) });
    }

    /**
     * Sets columns[i] to values[i] in the rows that match where.
     */
    public int set(String where, String[] columns, Object... values) {
        if (columns == null || values == null || columns.length != values.length) {
            throw new IllegalArgumentException("columns and values differ in number");
        }
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            putValue(cv, columns[i], values[i]);
        }
        return update(cv, where, null);
    }

    /**
     * Deletes the rows that match where; returns how many, or -1.
     */
    public int remove(String where) {
        return delete(where, null);
    }

    /**
     * Deletes the rows whose column equals one of the values; returns how many, or -1.
     */
    public int remove(String column, Object... values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        StringBuilder where = new StringBuilder(column);
        String[] args = new String[values.length];
        if (values.length == 1) {
            where.append("=?");
        } else {
            where.append(" IN (");
            for (int i = 0; i < values.length; i++) {
                where.append(i == 0 ? "?" : ",?");
            }
            where.append(')');
        }
        for (int i = 0; i < values.length; i++) {
            args[i] = toArg(values[i]);
        }
        return delete(where.toString(), args);
    }

    public void removeAll() {
        delete(null, null);
    }

    public List<T> findAll() {
        return find(null, null, null, null);
    }

    /**
     * The first row that matches where (any row for null), or null.
     */
    public T findOne(String where) {
        List<T> list = find(where, null, null, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> find(String selection, String[] selectionArgs, String groupBy, String orderBy) {
        return find(selection, selectionArgs, groupBy, orderBy, 0);
    }

    /**
     * Rows that match selection, in orderBy order, at most limit of them (0 = no limit).
     */
    public List<T> find(String selection, String[] selectionArgs, String groupBy, String orderBy,
            int limit) {
        List<T> list = new ArrayList<T>();
        Cursor cur = null;
        try {
            cur = getReadableDatabase().query(getTableName(), null, selection, selectionArgs,
                    groupBy, null, orderBy, limit > 0 ? String.valueOf(limit) : null);
            while (cur.moveToNext()) {
                list.add(getData(cur));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * A cursor over the rows; the caller closes it. Returns null on failure.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs,
            String orderBy) {
        return query(columns, selection, selectionArgs, null, orderBy);
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs,
            String groupBy, String orderBy) {
        try {
            return getReadableDatabase().query(getTableName(), columns, selection,
                    selectionArgs, groupBy, null, orderBy);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    private int update(ContentValues values, String where, String[] whereArgs) {
        try {
            return getWritableDatabase().update(getTableName(), values, where, whereArgs);
        } catch (Exception e) {
            LogUtils.e(e);
            return -1;
        }
    }

    private int delete(String where, String[] whereArgs) {
        try {
            return getWritableDatabase().delete(getTableName(), where, whereArgs);
        } catch (Exception e) {
            LogUtils.e(e);
            return -1;
        }
    }

    protected SQLiteDatabase getWritableDatabase() {
        return mDBHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return mDBHelper.getReadableDatabase();
    }

    /**
     * Booleans are stored as 1 and 0, like ContentValues does it.
     */
    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }
}

/*
 * Builds SQLite column definition fragments such as name TYPE PRIMARY KEY for use in table
 * creation. The private constructor means every Column comes from a static factory, which fixes
 * name, type and definition text at once and leaves only the index flag to change afterwards.
 */
package com.priravan.common.persist.dao;

public class Column {
    public static final String TEXT = "TEXT";
    public static final String INTEGER = "INTEGER";
    public static final String REAL = "REAL";
    public static final String BLOB = "BLOB";

    private String mName;
    private String mType;
    private String mDefinition;
    /**
     * Only stored and returned here; it does not affect the definition text.
     */
    private boolean mHasIndex;

    private Column() {

    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getDefinition() {
        return mDefinition;
    }

    public boolean hasIndex() {
        return mHasIndex;
    }

    /**
     * Returns this so the call can be chained onto a factory, as in
     * makeText("name").setHasIndex(true).
     */
    public Column setHasIndex(boolean hasIndex) {
        mHasIndex = hasIndex;
        return this;
    }

    private static String makeDefinition(String colName, String colType) {
        StringBuilder sb = new StringBuilder();
        sb.append(colName).append(' ').append(colType);
        return sb.toString();
    }

    /**
     * Produces name TYPE PRIMARY KEY, adding AUTOINCREMENT when asked, e.g. id INTEGER PRIMARY KEY
     * AUTOINCREMENT.
     */
    private static String makePKDefinition(String colName, String colType, boolean autoincrement) {
        StringBuilder sb = new StringBuilder();
        sb.append(colName).append(' ').append(colType);
        if (autoincrement) {
            sb.append(" PRIMARY KEY AUTOINCREMENT");
        } else {
            sb.append(" PRIMARY KEY");
        }
        return sb.toString();
    }

    private static String makeDefinition(String colName, String colType, boolean isUnique,
            boolean isNotNull, String defVal) {
        StringBuilder sb = new StringBuilder();
        sb.append(colName).append(' ').append(colType);
        if (isUnique) {
            sb.append(" UNIQUE");
        }

        // DEFAULT is appended only inside the NOT NULL branch, so a default value is dropped when
        // isNotNull is false.
        if (isNotNull) {
            // The trailing space here plus the leading space of DEFAULT give two spaces, e.g. age
            // INTEGER NOT NULL  DEFAULT 0, which SQL accepts.
            sb.append(" NOT NULL ");

            if (defVal != null) {
                sb.append(" DEFAULT ");
                sb.append(defVal);
            }
        }
        return sb.toString();
    }

    public static Column makeInteger(String name) {
        Column col = new Column();
        col.mName = name;
        col.mType = INTEGER;
        col.mDefinition = makeDefinition(name, INTEGER);
        return col;
    }

    public static Column makeInteger(String name, boolean isUnique, boolean isNotNull, int defVal) {
        Column col = new Column();
        col.mName = name;
        col.mType = INTEGER;
        // The int is turned into its decimal text, so defVal -1 yields DEFAULT -1.
        col.mDefinition = makeDefinition(name, INTEGER, isUnique, isNotNull, "" + defVal);
        return col;
    }

    public static Column makeInteger(String name, boolean isUnique, boolean isNotNull) {
        Column col = new Column();
        col.mName = name;
        col.mType = INTEGER;
        col.mDefinition = makeDefinition(name, INTEGER, isUnique, isNotNull, null);
        return col;
    }

    /**
     * Only the INTEGER key factory offers AUTOINCREMENT; the text and real key factories always
     * pass false.
     */
    public static Column makeIntegerPK(String name, boolean autoincrement) {
        Column col = new Column();
        col.mName = name;
        col.mType = INTEGER;
        col.mDefinition = makePKDefinition(name, INTEGER, autoincrement);
        return col;
    }

    public static Column makeText(String name) {
        Column col = new Column();
        col.mName = name;
        col.mType = TEXT;
        col.mDefinition = makeDefinition(name, TEXT);
        return col;
    }

    public static Column makeText(String name, boolean isUnique, boolean isNotNull, String defVal) {
        Column col = new Column();
        col.mName = name;
        col.mType = TEXT;
        // The default is wrapped in single quotes so SQL reads it as a string literal: defVal abc
        // gives DEFAULT 'abc' when isNotNull is true.
        col.mDefinition = makeDefinition(name, TEXT, isUnique, isNotNull, "'" + defVal + "'");
        return col;
    }

    public static Column makeText(String name, boolean isUnique, boolean isNotNull) {
        Column col = new Column();
        col.mName = name;
        col.mType = TEXT;
        col.mDefinition = makeDefinition(name, TEXT, isUnique, isNotNull, null);
        return col;
    }

    public static Column makeTextPK(String name) {
        Column col = new Column();
        col.mName = name;
        col.mType = TEXT;
        col.mDefinition = makePKDefinition(name, TEXT, false);
        return col;
    }

    public static Column makeReal(String name) {
        Column col = new Column();
        col.mName = name;
        col.mType = REAL;
        col.mDefinition = makeDefinition(name, REAL);
        return col;
    }

    public static Column makeReal(String name, boolean isUnique, boolean isNotNull, double defVal) {
        Column col = new Column();
        col.mName = name;
        col.mType = REAL;
        // String.valueOf renders the double, so 1.5 gives DEFAULT 1.5 and 2 gives DEFAULT 2.0.
        col.mDefinition = makeDefinition(name, REAL, isUnique, isNotNull, String.valueOf(defVal));
        return col;
    }

    public static Column makeReal(String name, boolean isUnique, boolean isNotNull) {
        Column col = new Column();
        col.mName = name;
        col.mType = REAL;
        col.mDefinition = makeDefinition(name, REAL, isUnique, isNotNull, null);
        return col;
    }

    public static Column makeRealPK(String name) {
        Column col = new Column();
        col.mName = name;
        col.mType = REAL;
        col.mDefinition = makePKDefinition(name, REAL, false);
        return col;
    }

    /**
     * BLOB columns have only the bare name-and-type form, with no constraints or default.
     */
    public static Column makeBlob(String name) {
        Column col = new Column();
        col.mName = name;
        col.mType = BLOB;
        col.mDefinition = makeDefinition(name, BLOB);
        return col;
    }

}

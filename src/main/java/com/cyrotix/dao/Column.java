package com.cyrotix.dao;

/**
 * One column of an SQLiteTable: its name, its SQLite type and, for the _id column, its primary key
 * constraint.
 */
public class Column {

    public static enum DataType {
        INTEGER, TEXT
    }

    private String mColumnName;
    private DataType mDataType;
    private boolean mPrimaryKey;

    public Column(String columnName, DataType dataType, boolean primaryKey) {
        mColumnName = columnName;
        mDataType = dataType;
        mPrimaryKey = primaryKey;
    }

    /**
     * The column's definition in CREATE TABLE, e.g. "id TEXT".
     */
    public String getDefinition() {
        String definition = mColumnName + " " + mDataType.name();
        if (mPrimaryKey) {
            definition += " PRIMARY KEY AUTOINCREMENT";
        }
        return definition;
    }
}

package com.cyrotix.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a table (an integer _id primary key, then the added columns) and creates it.
 */
public class SQLiteTable {

    private String mTableName;
    private List<Column> mColumns = new ArrayList<Column>();

    public SQLiteTable(String tableName) {
        mTableName = tableName;
        mColumns.add(new Column(BaseColumns._ID, Column.DataType.INTEGER, true));
    }

    public SQLiteTable addColumn(String columnName, Column.DataType dataType) {
        mColumns.add(new Column(columnName, dataType, false));
        return this;
    }

    /**
     * Creates the table unless it exists already, so it may be called again on upgrade.
     */
    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(mTableName).append(" (");
        for (int i = 0; i < mColumns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(mColumns.get(i).getDefinition());
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }
}

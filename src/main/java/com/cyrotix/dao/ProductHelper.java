/*
 * Stores product beans as JSON rows in the product table, each row tagged with the ordinal of the
 * Category this helper was built for. Every insert, delete, update and the CursorLoader query
 * filters on that ordinal, so helpers for different categories share one table without touching
 * each other's rows. Inserts and deletes hold DataProvider.DBLock. deleteAll goes straight to the
 * database from DataProvider.getDBHelper instead of the content URI and returns the number of
 * removed rows.
 */
package com.cyrotix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.cyrotix.bean.ProductBean;

import java.util.ArrayList;
import java.util.List;

public class ProductHelper extends BaseDataHelper {

    /**
     * Fixed at construction; its ordinal is the row key next to the product id, for example
     * Category.store has ordinal 3 and is written and queried as "3". Because an ordinal is a
     * declaration position, reordering the enum constants changes which category stored rows
     * belong to.
     */
    private Category mCategory;

    public ProductHelper(Context context, Category category) {
        super(context);
        mCategory = category;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.FEEDS_CONTENT_URI;
    }

    public static final class TableInfo implements BaseColumns {

        // product category ordinal, datatype:INTEGER
        public static final String CATEGORY = "category";
        // product id, datatype:TEXT(text)
        public static final String ID = "id";
        // product json string, datatype:TEXT(text)
        public static final String JSON = "json";

        // Table name
        public static final String TABLE_NAME = "product";
        public static final SQLiteTable TABLE;

        static {
            TABLE = new SQLiteTable(TABLE_NAME).addColumn(ID, Column.DataType.TEXT)
                    .addColumn(CATEGORY, Column.DataType.INTEGER)
                    .addColumn(JSON, Column.DataType.TEXT);
        }

        private TableInfo() {
        }
    }


    /**
     * Builds one row from productId, this helper's category ordinal and the bean's own toJson
     * output; insert, bulkInsert and update all use it.
     */
    private ContentValues getContentValues(ProductBean item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TableInfo.ID, item.productId);
        contentValues.put(TableInfo.CATEGORY, mCategory.ordinal());
        contentValues.put(TableInfo.JSON, item.toJson());
        return contentValues;
    }

    public void insert(ProductBean item) {
        synchronized (DataProvider.DBLock) {

            ContentValues contentValues = getContentValues(item);

            insert(contentValues);
        }
    }

    public void bulkInsert(List<ProductBean> items) {
        synchronized (DataProvider.DBLock) {
            ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();

            // Each bean becomes one row; an empty list produces an empty array for the inherited
            // bulkInsert.
            for (ProductBean item : items) {
                ContentValues contentValues = getContentValues(item);

                cvs.add(contentValues);
            }

            ContentValues cvArray[] = new ContentValues[cvs.size()];
            bulkInsert(cvs.toArray(cvArray));
        }
    }

    public void delete(String id) {
        synchronized (DataProvider.DBLock) {
            // Matches both id and category, so the same product id stored under another category
            // is left alone.
            String selection = TableInfo.ID + "=? and " + TableInfo.CATEGORY + "=?";
            String[] args = {
                    id, String.valueOf(mCategory.ordinal())
            };

            delete(selection, args);
        }
    }

    public int deleteAll() {
        synchronized (DataProvider.DBLock) {
            DatabaseHelper helper = DataProvider.getDBHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            // Returns SQLite's count of deleted rows, which is 0 when this category has none.
            int count = db.delete(TableInfo.TABLE_NAME, TableInfo.CATEGORY + "=?",
                    new String[]{
                            String.valueOf(mCategory.ordinal())
                    });

            return count;
        }
    }

    public void update(ProductBean item) {

        String selection = TableInfo.ID + "=? and " + TableInfo.CATEGORY + "=?";
        String[] args = {
                item.productId, String.valueOf(mCategory.ordinal())
        };

        ContentValues contentValues = getContentValues(item);

        // Rewrites the id, category and JSON of rows matching the bean's productId in this
        // category; if no such row exists, nothing changes.
        update(contentValues, selection, args);
    }

    public CursorLoader getCursorLoader() {
        // A null projection asks for all columns; only this category's rows are loaded, ordered by
        // _id ascending.
        return new CursorLoader(getContext(), getContentUri(), null, TableInfo.CATEGORY + "=?",
                new String[]{
                        String.valueOf(mCategory.ordinal())
                }, TableInfo._ID + " ASC");
    }

}

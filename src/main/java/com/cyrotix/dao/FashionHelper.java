/*
 * Caches one fashion product list per promotion id in the fashion table, reached through the
 * fashion content URI. bulkInsert turns a list into a row holding the id, an empty detail and the
 * list serialized to JSON by GsonUtil. getProductListByPromotionId reads that JSON back into a
 * HomeProductList with Gson. Inserts and deletes hold DataProvider.DBLock, the same lock the
 * gadgets and product helpers take; the read takes no lock.
 */
package com.cyrotix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cyrotix.bean.ProductBean;
import com.cyrotix.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class FashionHelper extends BaseDataHelper {

    public FashionHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.FASHION_CONTENT_URI;
    }

    /**
     * Column names and the table definition; implementing BaseColumns also exposes the standard
     * _ID and _COUNT column names.
     */
    public static final class TableInfo implements BaseColumns {

        // promotion id, datatype:TEXT(text)
        public static final String ID = "id";
        // detail, datatype:TEXT(text)
        public static final String DETAIL = "detail";
        // fashion product, datatype:TEXT(text)
        public static final String PRODUCT = "product";

        // Table name
        public static final String TABLE_NAME = "fashion";
        public static final SQLiteTable TABLE;

        static {
            // Built once when the class loads, with the columns declared in the order id, detail,
            // product, all TEXT.
            TABLE = new SQLiteTable(TABLE_NAME).addColumn(ID, Column.DataType.TEXT)
                    .addColumn(DETAIL, Column.DataType.TEXT)
                    .addColumn(PRODUCT, Column.DataType.TEXT);
        }

        private TableInfo() {
        }
    }

    public void bulkInsert(String id, ProductBean.HomeProductList product) {
        synchronized (DataProvider.DBLock) {
            ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();

            // Exactly one row is built; the list only adapts it to the inherited array-based
            // bulkInsert.
            ContentValues contentValues = new ContentValues();
            contentValues.put(TableInfo.ID, id);
            contentValues.put(TableInfo.DETAIL, "");
            contentValues.put(TableInfo.PRODUCT, new GsonUtil().toJson(product));

            cvs.add(contentValues);
            // toArray fills this presized array and returns it.
            ContentValues cvArray[] = new ContentValues[cvs.size()];
            bulkInsert(cvs.toArray(cvArray));
        }
    }

    public void deleteAll() {
        synchronized (DataProvider.DBLock) {
            // No selection and no arguments are passed, so this helper applies no row filter of
            // its own.
            delete(null, null);
        }
    }

    public void delete(String id) {
        synchronized (DataProvider.DBLock) {
            String selection = TableInfo.ID + "=?";
            String[] args = {
                    id
            };

            delete(selection, args);
        }
    }

    public ProductBean.HomeProductList getProductListByPromotionId(String promotionId) {
        try {
            String[] projection = {
                    TableInfo.PRODUCT
            };
            String selection = TableInfo.ID + "=?";
            String[] selectionArgs = {
                    promotionId
            };

            Cursor cursor = getList(projection, selection, selectionArgs, null);
            try {
                // No matching row is reported as null; with several matches only the first row the
                // cursor yields is decoded.
                if (!cursor.moveToFirst())
                    return null;
                ProductBean.HomeProductList result = new Gson().fromJson(cursor.getString(
                        cursor.getColumnIndex(TableInfo.PRODUCT)), ProductBean.HomeProductList.class);
                return result;
            } finally {
                // Closing in finally releases the cursor on the early null return and on a parse
                // failure alike.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

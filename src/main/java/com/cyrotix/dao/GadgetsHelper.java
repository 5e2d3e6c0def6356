/*
 * Caches one gadgets product list per promotion id in the gadgets table, reached through the
 * gadgets content URI. A list is written as a single row of id, empty detail and GsonUtil JSON,
 * and read back by id into a HomeProductList with Gson. Inserts and deletes synchronize on
 * DataProvider.DBLock, shared with the fashion and product helpers, while the lookup runs without
 * it.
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

public class GadgetsHelper extends BaseDataHelper {

    public GadgetsHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.GADGETS_CONTENT_URI;
    }

    /**
     * Column names plus the table definition; BaseColumns adds the standard _ID and _COUNT names.
     */
    public static final class TableInfo implements BaseColumns {

        // promotion id, datatype:TEXT(text)
        public static final String ID = "id";
        // detail, datatype:TEXT(text)
        public static final String DETAIL = "detail";
        // gadgets product, datatype:TEXT(text)
        public static final String PRODUCT = "product";

        // Table name
        public static final String TABLE_NAME = "gadgets";
        public static final SQLiteTable TABLE;

        static {
            // Created once in the static initializer; the three TEXT columns are declared as id,
            // detail, product.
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

            // One row per call; the detail column always gets an empty string here.
            ContentValues contentValues = new ContentValues();
            contentValues.put(TableInfo.ID, id);
            contentValues.put(TableInfo.DETAIL, "");
            contentValues.put(TableInfo.PRODUCT, new GsonUtil().toJson(product));

            cvs.add(contentValues);

            // The presized array is filled and returned by toArray, then handed to the inherited
            // bulkInsert.
            ContentValues cvArray[] = new ContentValues[cvs.size()];
            bulkInsert(cvs.toArray(cvArray));
        }
    }

    public void deleteAll() {
        synchronized (DataProvider.DBLock) {
            // Passes neither a selection nor arguments, so no row filter is applied by this
            // helper.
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
                // An empty cursor means nothing is cached for the id, so null is returned;
                // otherwise only the first row is parsed.
                if (!cursor.moveToFirst())
                    return null;
                ProductBean.HomeProductList result = new Gson().fromJson(cursor.getString(
                        cursor.getColumnIndex(TableInfo.PRODUCT)), ProductBean.HomeProductList.class);
                return result;
            } finally {
                // The finally block closes the cursor whether the method returns early, succeeds
                // or throws while parsing.
                cursor.close();
            }
        } catch (Exception e) {
            // Query and JSON errors are printed and turned into null, so callers see the same
            // result as for a missing id.
            e.printStackTrace();
            return null;
        }
    }
}

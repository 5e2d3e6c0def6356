/*
 * Opens the allbuy.db SQLite database at schema version 2 and creates the product, gadgets and
 * fashion tables from their TableInfo definitions.
 */
package com.cyrotix.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "allbuy.db";
    private static final int VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ProductHelper.TableInfo.TABLE.create(db);
        GadgetsHelper.TableInfo.TABLE.create(db);
        FashionHelper.TableInfo.TABLE.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GadgetsHelper.TableInfo.TABLE.create(db);
        FashionHelper.TableInfo.TABLE.create(db);
    }
}

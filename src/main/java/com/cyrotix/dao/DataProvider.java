/*
 * Serves three tables of one SQLite database through content URIs: matchTable maps each URI path
 * to a table name, and every operation runs on the shared DatabaseHelper while holding the static
 * DBLock. Any other code that takes DBLock is therefore serialised with the provider. Queries
 * return a cursor that watches the request URI, and insert, bulkInsert, update and delete notify
 * that URI, so watching cursors and loaders reload. The helper is one static instance, made by
 * onCreate or by the first getDBHelper call, whichever comes first.
 */
package com.cyrotix.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyrotix.android.AppAllBuy;

/**
 * Content provider over the tables of DatabaseHelper: feeds (the product table), gadgets and
 * fashion. Every change notifies its URI, so loaders on it reload. Database work is done under
 * DBLock.
 */
public class DataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.cyrotix.android.provider";

    public static final Uri FEEDS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/feeds");
    public static final Uri GADGETS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/gadgets");
    public static final Uri FASHION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/fashion");

    /**
     * Public, so code outside the provider can hold the same monitor around its own database work.
     */
    public static final Object DBLock = new Object();

    private static final int FEEDS = 0;
    private static final int GADGETS = 1;
    private static final int FASHION = 2;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, "feeds", FEEDS);
        sUriMatcher.addURI(AUTHORITY, "gadgets", GADGETS);
        sUriMatcher.addURI(AUTHORITY, "fashion", FASHION);
    }

    /**
     * Guarded by the DataProvider class monitor, which both getDBHelper and onCreate lock.
     */
    private static DatabaseHelper mDBHelper;

    /**
     * The app's database helper, made with the provider's context (or the application's, if the
     * provider has not been created yet).
     */
    public static synchronized DatabaseHelper getDBHelper() {
        if (mDBHelper == null) {
            mDBHelper = new DatabaseHelper(AppAllBuy.getResource());
        }
        return mDBHelper;
    }

    @Override
    public boolean onCreate() {
        synchronized (DataProvider.class) {
            if (mDBHelper == null) {
                mDBHelper = new DatabaseHelper(getContext());
            }
        }
        return true;
    }

    /**
     * Only the three exact paths match; a URI with a row id appended, such as the ones insert
     * returns, is not mapped and throws IllegalArgumentException.
     */
    private String matchTable(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case FEEDS:
                return ProductHelper.TableInfo.TABLE_NAME;
            case GADGETS:
                return GadgetsHelper.TableInfo.TABLE_NAME;
            case FASHION:
                return FashionHelper.TableInfo.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI here is a directory type, with the table name appended after the authority.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + matchTable(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        synchronized (DBLock) {
            SQLiteDatabase db = getDBHelper().getReadableDatabase();
            Cursor cursor = db.query(matchTable(uri), projection, selection, selectionArgs, null,
                    null, sortOrder);
            // Lets the cursor observe the notifyChange calls that the write methods below make on
            // the same URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            long rowId = db.insert(matchTable(uri), null, values);
            // A failed insert gives -1, so nothing is notified and the caller gets null; otherwise
            // the row id is appended, e.g. row 5 gives .../feeds/5.
            if (rowId < 0) {
                return null;
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }
    }

    /**
     * Inserts all rows in one transaction and notifies once.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (DBLock) {
            String table = matchTable(uri);
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            int count = 0;
            db.beginTransaction();
            try {
                // A row whose insert fails is skipped and not counted while the rest still commit;
                // e.g. 10 values with 2 failing return 8.
                for (ContentValues value : values) {
                    if (db.insert(table, null, value) >= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Notifies once, after the transaction has ended, even when count is 0.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            int count = db.update(matchTable(uri), values, selection, selectionArgs);
            // Notifies even when no row changed.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            int count = db.delete(matchTable(uri), selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }
}

/*
 * Wraps the ContentResolver for one content URI that each subclass supplies through getContentUri.
 * Each query, insert, bulk insert, update and delete passes straight to the provider that owns
 * that URI, so results and failures are that provider's.
 */
package com.cyrotix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes one table of DataProvider through the ContentResolver, at the subclass's
 * content URI.
 */
public abstract class BaseDataHelper {

    private Context mContext;

    public BaseDataHelper(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Called on every operation, so it must return the same URI each time.
     */
    protected abstract Uri getContentUri();

    public Cursor getList(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The Cursor may be null; when it is not, it belongs to the caller, who must close it.
        return mContext.getContentResolver().query(getContentUri(), projection, selection,
                selectionArgs, sortOrder);
    }

    public Uri insert(ContentValues values) {
        return mContext.getContentResolver().insert(getContentUri(), values);
    }

    public int bulkInsert(ContentValues[] values) {
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }

    public int update(ContentValues values, String where, String[] whereArgs) {
        return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
    }

    public int delete(String selection, String[] selectionArgs) {
        return mContext.getContentResolver().delete(getContentUri(), selection, selectionArgs);
    }
}

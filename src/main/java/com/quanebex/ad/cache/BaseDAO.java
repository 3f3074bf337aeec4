package com.quanebex.ad.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of the SDK's cache database; mDb is open after open().
 */
public abstract class BaseDAO {
    protected SQLiteDatabase mDb;

    public SQLiteDatabase open() {
        // Fetches a new handle when the old one was closed, so open() can always be called before
        // use.
        if (mDb == null || !mDb.isOpen()) {
            mDb = AdDataHelper.getInstance().getWritableDatabase();
        }
        return mDb;
    }
}

/*
 * A singleton SQLiteOpenHelper for the ad database that keeps a map from table name to DAO. It
 * hands table creation and upgrade to the DAO registered under addata_table. onCreate only builds
 * the table if initializeDAO has registered the AdDataDao before the database file is first
 * created.
 */
package com.quanebex.ad.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.ArrayMap;

import com.quanebex.ad.util.AppUtil;

import java.util.Map;

public class AdDataHelper
        extends SQLiteOpenHelper {
    public static AdDataHelper mInstance = null;
    public AdDataDao mDataDao;
    public Map<String, BaseDAO> mDaoList;

    public AdDataHelper(Context context, String adDatabaseName, int version) {
        super(context, adDatabaseName, null, version);
        mDaoList = new ArrayMap<String, BaseDAO>();
    }

    /**
     * Double-checked creation under the class lock, with a fixed file name and version. If
     * construction throws, the error is printed and null is returned, so a later call will try
     * again.
     */
    public static AdDataHelper getInstance() {
        if (mInstance == null) {
            synchronized (AdDataHelper.class) {
                try {
                    if (mInstance == null) {
                        mInstance = new AdDataHelper(
                                AppUtil.getContext(), "metax_ad.db", 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mInstance;
    }

    public void initializeDAO()
            throws Exception {
        try {
            if (mDataDao == null) {
                mDataDao = new AdDataDao();
            }
            // Re-registering under the same key replaces the earlier entry with the same cached
            // mDataDao, so repeated calls are harmless.
            mDaoList.put("addata_table", mDataDao);

        } catch (Exception e) {
            throw new Exception(e);
        }
    }


    /**
     * The cast to T is unchecked, so a wrong target type fails only at the caller's assignment.
     * The method returns null while the map is empty or when the table name is not registered.
     */
    public <T> T getDAO(String tableName) {
        if (mDaoList != null && mDaoList.size() > 0) {
            return (T) mDaoList.get(tableName);
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper invokes this only when the database file is first created. A missing
        // DAO at that point means the table is never created.
        AdDataDao addataDao = (AdDataDao) getDAO("addata_table");
        if (addataDao != null) {
            addataDao.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AdDataDao metadataDao = (AdDataDao) getDAO("addata_table");
        if (metadataDao != null) {
            metadataDao.onUpgrade(db, oldVersion, newVersion);
        }
    }
}

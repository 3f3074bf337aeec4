/*
 * Caches ad records in one SQLite table, addata_table, and rebuilds them as AdBean objects. The
 * helper calls onCreate and onUpgrade. Every other method lazily opens the inherited mDb through
 * open() when it is null and then runs its SQL. List-valued fields are stored as JSON text and
 * parsed back with fastjson by the three list queries. An integer state column, where 0 marks
 * selectable rows, is changed by updateAdStateByAdId and resetAdState and filtered by
 * queryValidAds and getValidAdCounts. Errors raised inside try blocks are logged or printed rather
 * than rethrown, so callers get an empty list, null or no change.
 */
package com.quanebex.ad.cache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quanebex.ad.util.LogUtil;
import com.quanebex.ad.vastcore.AdBean;

import java.util.ArrayList;
import java.util.List;

public class AdDataDao
        extends BaseDAO {

    /**
     * Builds the schema only when the table is absent. The id column is an internal autoincrement
     * key, while ad_id is the text key that every lookup, update and delete here matches on.
     */
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d("METAX-AdDataDao", "onCreate: ");

        StringBuilder adBuilder = new StringBuilder();
        // The ad_sequence, url, click_url, vast_track, skip_offset and duration columns are text
        // because they hold JSON arrays that the query methods parse back into lists. The expire
        // value is compared in milliseconds by queryValidAds.
        adBuilder.append("CREATE TABLE IF NOT EXISTS addata_table(")
                .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("ad_id text,")
                .append("ad_sequence text,")
                .append("placement int,")
                .append("width int,")
                .append("height int,")
                .append("url text,")
                .append("click_url text,")
                .append("vast_track text,")
                .append("skip_offset text,")
                .append("duration text,")
                .append("price real,")
                .append("expire bigint,")
                .append("state int")
                .append(");");

        db.execSQL(adBuilder.toString());
    }


    /**
     * Only logs, so a version change leaves the existing table and rows as they are.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d("METAX-AdDataDao", "onUpgrade: ");
    }

    /**
     * Inserts a content value in table
     *
     * @param values to insert
     */
    public synchronized void insert(ContentValues values) {
        LogUtil.d("METAX-AdDataDao", "insert " + values.toString());
        try {
            // mDb is shared across calls and opened on first use. Because of this null check,
            // whichever method runs first opens the database.
            if (mDb == null) {
                mDb = open();
            }
            // The ContentValues keys must match the column names created in onCreate. The new row
            // id is not returned, and a failed insert only produces a log line.
            mDb.insert("addata_table", null, values);
        } catch (Exception e) {
            LogUtil.e("METAX-AdDataDao", "Ad database insert error: " + e.getMessage());
        }
    }

    /**
     * Returns every row, whatever its state or expiry, in the order SQLite yields without an
     * orderBy. The list is empty if the table is empty or the read fails part way, in which case
     * the rows built so far are kept.
     */
    @SuppressLint("Range")
    public synchronized List<AdBean> query() {
        LogUtil.d("METAX-AdDataDao", "query ");
        List<AdBean> list = new ArrayList<AdBean>();
        Cursor cursor = null;

        if (mDb == null) {
            mDb = open();
        }
        try {
            cursor = mDb.query("addata_table", null, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                AdBean adBean = new AdBean();
                adBean.setId(cursor.getString(cursor.getColumnIndex("ad_id")));
                adBean.setPlace(cursor.getInt(cursor.getColumnIndex("placement")));

                // A null or empty column skips parsing, so the bean keeps its default for that
                // field. For example, a vast_track cleared to '' by deleteVastTrackByAdId is never
                // set on the bean.
                String sequenceValue = cursor.getString(cursor.getColumnIndex("ad_sequence"));
                if (!TextUtils.isEmpty(sequenceValue)) {
                    List<Integer> sequence = (List<Integer>) com.alibaba.fastjson.JSON.parse(sequenceValue);
                    adBean.setSequence(sequence);
                }

                adBean.setW(cursor.getInt(cursor.getColumnIndex("width")));
                adBean.setH(cursor.getInt(cursor.getColumnIndex("height")));

                String urlValue = cursor.getString(cursor.getColumnIndex("url"));
                if (!TextUtils.isEmpty(urlValue)) {
                    List<String> urls = (List<String>) com.alibaba.fastjson.JSON.parse(urlValue);
                    adBean.setUrl(urls);
                }

                String clickUrlValue = cursor.getString(cursor.getColumnIndex("click_url"));
                if (!TextUtils.isEmpty(clickUrlValue)) {
                    List<String> clickurl = (List<String>) com.alibaba.fastjson.JSON.parse(clickUrlValue);
                    adBean.setClickurl(clickurl);
                }

                String vastUrlValue = cursor.getString(cursor.getColumnIndex("vast_track"));
                if (!TextUtils.isEmpty(vastUrlValue)) {
                    List<String> vastUrls = (List<String>) com.alibaba.fastjson.JSON.parse(vastUrlValue);
                    adBean.setVast_track(vastUrls);
                }

                String skipOffsetValue = cursor.getString(cursor.getColumnIndex("skip_offset"));
                if (!TextUtils.isEmpty(skipOffsetValue)) {
                    List<Integer> skipOffset = (List<Integer>) com.alibaba.fastjson.JSON.parse(skipOffsetValue);
                    adBean.setSkipOffset(skipOffset);
                }

                String durationValue = cursor.getString(cursor.getColumnIndex("duration"));
                if (!TextUtils.isEmpty(durationValue)) {
                    List<Integer> duration = (List<Integer>) com.alibaba.fastjson.JSON.parse(durationValue);
                    adBean.setDuration(duration);
                }
                // Price is stored as real but read through getFloat, so it is narrowed to float
                // precision.
                adBean.setExpires(cursor.getLong(cursor.getColumnIndex("expire")));
                adBean.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
                adBean.setState(cursor.getInt(cursor.getColumnIndex("state")));

                list.add(adBean);
            }
        } catch (Exception ex) {
            LogUtil.e("METAX-AdDataDao", "Ad database query error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns only rows with state 0 that expire later than now plus advanceMillis. A positive
     * advanceMillis therefore also drops ads that are about to expire.
     */
    @SuppressLint("Range")
    public synchronized List<AdBean> queryValidAds(int advanceMillis) {
        List<AdBean> list = new ArrayList<AdBean>();
        Cursor cursor = null;
        try {
            // For example, with the current time at 1,000,000 ms and advanceMillis 5000, only rows
            // with expire above 1,005,000 pass. A negative value admits rows that have already
            // expired.
            long advanceTime = System.currentTimeMillis() + advanceMillis;
            StringBuilder selStr = new StringBuilder();
            // The quoted threshold is compared numerically, because SQLite applies the integer
            // affinity of the bigint column to the text operand.
            selStr.append("expire>'" + advanceTime + "' AND ");
            selStr.append("state='0' ");

            if (mDb == null) {
                mDb = open();
            }
            cursor = mDb.query("addata_table", null, selStr.toString(), null, null, null, null, null);

            while (cursor.moveToNext()) {
                AdBean adBean = new AdBean();
                adBean.setId(cursor.getString(cursor.getColumnIndex("ad_id")));
                adBean.setPlace(cursor.getInt(cursor.getColumnIndex("placement")));

                String sequenceValue = cursor.getString(cursor.getColumnIndex("ad_sequence"));
                if (!TextUtils.isEmpty(sequenceValue)) {
                    List<Integer> sequence = (List<Integer>) com.alibaba.fastjson.JSON.parse(sequenceValue);
                    adBean.setSequence(sequence);
                }

                adBean.setW(cursor.getInt(cursor.getColumnIndex("width")));
                adBean.setH(cursor.getInt(cursor.getColumnIndex("height")));

                String urlValue = cursor.getString(cursor.getColumnIndex("url"));
                if (!TextUtils.isEmpty(urlValue)) {
                    List<String> urls = (List<String>) com.alibaba.fastjson.JSON.parse(urlValue);
                    adBean.setUrl(urls);
                }

                String clickUrlValue = cursor.getString(cursor.getColumnIndex("click_url"));
                if (!TextUtils.isEmpty(clickUrlValue)) {
                    List<String> clickurl = (List<String>) com.alibaba.fastjson.JSON.parse(clickUrlValue);
                    adBean.setClickurl(clickurl);
                }

                String vastUrlValue = cursor.getString(cursor.getColumnIndex("vast_track"));
                if (!TextUtils.isEmpty(vastUrlValue)) {
                    List<String> vastUrls = (List<String>) com.alibaba.fastjson.JSON.parse(vastUrlValue);
                    adBean.setVast_track(vastUrls);
                }

                String skipOffsetValue = cursor.getString(cursor.getColumnIndex("skip_offset"));
                if (!TextUtils.isEmpty(skipOffsetValue)) {
                    List<Integer> skipOffset = (List<Integer>) com.alibaba.fastjson.JSON.parse(skipOffsetValue);
                    adBean.setSkipOffset(skipOffset);
                }

                String durationValue = cursor.getString(cursor.getColumnIndex("duration"));
                if (!TextUtils.isEmpty(durationValue)) {
                    List<Integer> duration = (List<Integer>) com.alibaba.fastjson.JSON.parse(durationValue);
                    adBean.setDuration(duration);
                }

                adBean.setExpires(cursor.getLong(cursor.getColumnIndex("expire")));
                adBean.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
                adBean.setState(cursor.getInt(cursor.getColumnIndex("state")));

                list.add(adBean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Looks up several ads at once through a parameterized IN clause. A null or empty ids list
     * returns an empty list without opening the database.
     */
    @SuppressLint("Range")
    public synchronized List<AdBean> queryByAdId(List<String> ids) {
        LogUtil.d("METAX-AdDataDao", "queryByAdId ");
        List<AdBean> list = new ArrayList<AdBean>();
        Cursor cursor = null;
        StringBuilder selStr = new StringBuilder();
        if (ids != null && ids.size() > 0) {
            String[] selArgs = new String[ids.size()];
            selStr.append("ad_id in (");
            // Adds one placeholder per id and closes the bracket on the last one. For example,
            // three ids give "ad_id in (?,?,?)" with selArgs holding the three values in order.
            for (int i = 0; i < ids.size(); i++) {
                selArgs[i] = String.valueOf(ids.get(i));
                if (i == ids.size() - 1) {
                    selStr.append("?)");
                } else {
                    selStr.append("?,");
                }
            }

            LogUtil.d("METAX-AdDataDao", "queryByAdId selStr:  " + selStr);

            if (mDb == null) {
                mDb = open();
            }

            try {
                cursor = mDb.query("addata_table", null, selStr.toString(), selArgs, null, null, null, null);
                while (cursor.moveToNext()) {
                    AdBean adBean = new AdBean();
                    adBean.setId(cursor.getString(cursor.getColumnIndex("ad_id")));
                    adBean.setPlace(cursor.getInt(cursor.getColumnIndex("placement")));

                    String sequenceValue = cursor.getString(cursor.getColumnIndex("ad_sequence"));
                    if (!TextUtils.isEmpty(sequenceValue)) {
                        List<Integer> sequence = (List<Integer>) com.alibaba.fastjson.JSON.parse(sequenceValue);
                        adBean.setSequence(sequence);
                    }
                    adBean.setW(cursor.getInt(cursor.getColumnIndex("width")));
                    adBean.setH(cursor.getInt(cursor.getColumnIndex("height")));

                    String urlValue = cursor.getString(cursor.getColumnIndex("url"));
                    if (!TextUtils.isEmpty(urlValue)) {
                        List<String> urls = (List<String>) com.alibaba.fastjson.JSON.parse(urlValue);
                        adBean.setUrl(urls);
                    }

                    String clickUrlValue = cursor.getString(cursor.getColumnIndex("click_url"));
                    if (!TextUtils.isEmpty(clickUrlValue)) {
                        List<String> clickurl = (List<String>) com.alibaba.fastjson.JSON.parse(clickUrlValue);
                        adBean.setClickurl(clickurl);
                    }

                    String vastUrlValue = cursor.getString(cursor.getColumnIndex("vast_track"));
                    if (!TextUtils.isEmpty(vastUrlValue)) {
                        List<String> vastUrls = (List<String>) com.alibaba.fastjson.JSON.parse(vastUrlValue);
                        adBean.setVast_track(vastUrls);
                    }

                    String skipOffsetValue = cursor.getString(cursor.getColumnIndex("skip_offset"));
                    if (!TextUtils.isEmpty(skipOffsetValue)) {
                        List<Integer> skipOffset = (List<Integer>) com.alibaba.fastjson.JSON.parse(skipOffsetValue);
                        adBean.setSkipOffset(skipOffset);
                    }

                    String durationValue = cursor.getString(cursor.getColumnIndex("duration"));
                    if (!TextUtils.isEmpty(durationValue)) {
                        List<Integer> duration = (List<Integer>) com.alibaba.fastjson.JSON.parse(durationValue);
                        adBean.setDuration(duration);
                    }
                    adBean.setExpires(cursor.getLong(cursor.getColumnIndex("expire")));
                    adBean.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
                    adBean.setState(cursor.getInt(cursor.getColumnIndex("state")));

                    list.add(adBean);
                }
            } catch (Exception ex) {
                LogUtil.e("METAX-AdDataDao", "Ad database queryByAdId error: " + ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

    /**
     * Reads a single column, as a string, from the first row matching the ad_id. It returns null
     * when no row matches, when the column value is null, or when the query throws.
     */
    @SuppressLint("Range")
    public synchronized String queryColumnValueByAdId(String id, String columnName) {
        String columnValue = null;
        Cursor cursor = null;
        try {
            StringBuilder selStr = new StringBuilder();
            selStr.append("ad_id=? ");

            if (mDb == null) {
                mDb = open();
            }
            if ((cursor = mDb.query("addata_table", null, selStr.toString(), new String[]{String.valueOf(id)}, null, null, null, null)) != null && cursor.moveToNext()) {
                columnValue = cursor.getString(cursor.getColumnIndex(columnName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnValue;
    }

    /**
     * Counts the rows with state 0, with no expiry check, so the result can exceed the size of
     * queryValidAds. Unlike the other readers, this method is not synchronized and does not catch
     * errors.
     */
    public int getValidAdCounts() {
        StringBuilder selStr = new StringBuilder();
        selStr.append("select count(0) from addata_table");
        selStr.append(" WHERE state='0' ");

        if (mDb == null) {
            mDb = open();
        }
        Cursor cursor = mDb.rawQuery(selStr.toString(), null);
        // An aggregate query always yields exactly one row, so moving to it without checking is
        // enough to read the count from column 0.
        cursor.moveToNext();
        int nums = cursor.getInt(0);
        cursor.close();
        return nums;
    }

    /**
     * Returns every row in state 1 to state 0, which makes those rows visible again to
     * queryValidAds and getValidAdCounts. Rows in any other state are left unchanged.
     */
    public synchronized void resetAdState() {
        LogUtil.d("METAX-AdDataDao", "resetAdState ");
        try {
            if (mDb == null) {
                mDb = open();
            }
            StringBuilder builder = new StringBuilder();
            builder.append(" UPDATE addata_table");
            builder.append(" SET state=0 ");
            builder.append(" WHERE state=1 ");

            mDb.execSQL(builder.toString());
        } catch (Exception e) {
            LogUtil.e("METAX-AdDataDao", "Ad database resetAdState error: " + e.getMessage());
        }
    }

    /**
     * Sets the state of the rows matching the ad_id to newState. A non-negative oldState makes the
     * update conditional on the current state.
     */
    public synchronized void updateAdStateByAdId(String id, int oldState, int newState) {
        LogUtil.d("METAX-AdDataDao", "updateAdStateByAdId adId: " + id + " ,if oldState= " + oldState + " then set newState: " + newState);
        try {
            if (mDb == null) {
                mDb = open();
            }

            StringBuilder selstr = new StringBuilder();
            selstr.append(" UPDATE addata_table");
            selstr.append(" SET state=" + newState + " ");
            selstr.append(" where ");
            // For example, oldState 0 and newState 1 give "UPDATE addata_table SET state=1 where
            // state='0' AND ad_id=?". So a row already moved away from 0 is left untouched, while
            // oldState -1 updates the row regardless of its current state.
            if (oldState >= 0) {
                selstr.append("state='" + oldState + "' AND ");
            }
            selstr.append("ad_id=? ");
            mDb.execSQL(selstr.toString(), new Object[]{String.valueOf(id)});
        } catch (Exception e) {
            LogUtil.e("METAX-AdDataDao", "Ad database updateAdStateByAdId error: " + e.getMessage());
        }
    }


    /**
     * Removes every row with the given ad_id. The database is opened outside the try block, so an
     * error from open() reaches the caller.
     */
    public synchronized void deleteByAdId(String adId) {
        LogUtil.d("METAX-AdDataDao", "deleteByAdId adId: " + adId);
        if (mDb == null) {
            mDb = open();
        }
        try {
            mDb.beginTransaction();
            mDb.execSQL("delete from addata_table where ad_id = ? ", new String[]{adId});
            // Marking the transaction successful commits the delete when endTransaction runs. If
            // the delete throws, this line is skipped and endTransaction rolls the change back.
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtil.e("METAX-AdDataDao", "Ad database deleteByAdId error: " + ex.getMessage());
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Blanks the vast_track column instead of nulling it. The query methods treat the empty string
     * as absent and leave the bean's tracking list unset.
     */
    public void deleteVastTrackByAdId(String id) {
        if (mDb == null) {
            mDb = open();
        }
        try {
            mDb.beginTransaction();
            StringBuilder builder = new StringBuilder();
            builder.append(" where ad_id=? ");

            mDb.execSQL(" UPDATE addata_table SET vast_track='' " + builder.toString(), new Object[]{String.valueOf(id)});
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtil.e("METAX-AdDataDao", "Ad database deleteVastTrackByAdId error: " + ex.getMessage());
        } finally {
            mDb.endTransaction();
        }
    }
}

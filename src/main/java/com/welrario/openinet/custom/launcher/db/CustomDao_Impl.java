/*
 * Implements CustomDao over a RoomDatabase. An insertion adapter binds an entity into an INSERT OR
 * REPLACE, a shared prepared statement clears the table, and getData turns each cursor row back
 * into an entity. Each write runs in its own transaction, which is rolled back if it throws before
 * being marked successful.
 */
package com.welrario.openinet.custom.launcher.db;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrario.openinet.custom.launcher.db.CustomRecommendedEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for custom_table, the launcher's recommendations.
 */
public final class CustomDao_Impl implements CustomDao {
  public final RoomDatabase __db;
  
  public final EntityInsertionAdapter<CustomRecommendedEntity> __insertionAdapterOfCustomRecommendedEntity;
  
  public final SharedSQLiteStatement __preparedStmtOfDelete;
  
  public CustomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomRecommendedEntity = new EntityInsertionAdapter<CustomRecommendedEntity>(__db) {
        public String createQuery() {
          // An entity whose id is already present overwrites that row rather than failing.
          return "INSERT OR REPLACE INTO `custom_table` (`id`,`data`) VALUES (?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, CustomRecommendedEntity value) {
          // A null id binds NULL, so AUTOINCREMENT assigns the next id; an id of 7 replaces the
          // row with id 7.
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          // Bound as text because the column is NOT NULL.
          stmt.bindString(2, value.getData());
        }
      };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM custom_table";
        }
      };
  }
  
  public void insert(final CustomRecommendedEntity entity) {
    // Blocking DAO calls are refused while a suspending Room transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomRecommendedEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      // The finally ends the transaction either way; if setTransactionSuccessful was not reached,
      // the insert is rolled back.
      __db.endTransaction();
    } 
  }
  
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused between calls, and the release in the finally hands it back
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row; the number of rows removed is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    } 
  }
  
  public List<CustomRecommendedEntity> getData() {
    final String _sql = "SELECT * FROM custom_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The finally closes the cursor and returns the pooled query even if reading a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the row count; an empty table yields an empty list, not null, although the
      // interface allows null.
      final List<CustomRecommendedEntity> _result = new ArrayList<CustomRecommendedEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comWelrarioOpeninetCustomLauncherDbCustomRecommendedEntity(_cursor));
      } 
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    } 
  }
  
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
  
  private static CustomRecommendedEntity __entityCursorConverter_comWelrarioOpeninetCustomLauncherDbCustomRecommendedEntity(Cursor cursor) {
    // Indices are looked up by name on each row, and a missing column throws instead of reading
    // the wrong one.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "data");
    // A NULL id becomes a null Integer rather than 0.
    final Integer _tmpId = cursor.isNull(_cursorIndexOfId) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfId));
    final String _tmpData = cursor.getString(_cursorIndexOfData);
    return new CustomRecommendedEntity(_tmpId, _tmpData);
  }
}

/*
 * Implements the scale operations on Room by running each suspend call as a Callable through
 * CoroutinesRoom.execute. The constructor builds an upserting insertion adapter and a shared
 * delete-by-url statement once, and the insert and delete methods run them inside transactions.
 * findByUrl binds the url to a pooled RoomSQLiteQuery, maps at most one cursor row into a
 * WebScaleEntity, and releases the query in finally.
 */
package com.welrario.openinet.store.database.dao.scale;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrario.openinet.store.entity.WebScaleEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for scale_table, the zoom level kept per page.
 */
public final class WebScaleDao_Impl implements WebScaleDao {
  /**
   * Database that the adapter, the shared delete statement and each transaction here run against.
   */
  public final RoomDatabase __db;
  
  /**
   * Upserts one WebScaleEntity, binding id, url and scale in that order.
   */
  public final EntityInsertionAdapter<WebScaleEntity> __insertionAdapterOfWebScaleEntity;
  
  /**
   * Shared delete-by-url statement, acquired per call and released after the transaction ends.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;
  
  public WebScaleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWebScaleEntity = new EntityInsertionAdapter<WebScaleEntity>(__db) {
        public String createQuery() {
          // With OR REPLACE, a clash on a unique key replaces the stored row, so saving again for
          // the same key overwrites the old scale instead of failing.
          return "INSERT OR REPLACE INTO `scale_table` (`id`,`url`,`scale`) VALUES (?,?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, WebScaleEntity value) {
          // A null id becomes SQL NULL rather than being unboxed, which would throw.
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          // url is bound with no null check, so the entity must carry a non-null url; scale is a
          // plain int widened to a long.
          stmt.bindString(2, value.getUrl());
          stmt.bindLong(3, value.getScale());
        }
      };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM scale_table WHERE url = ?";
        }
      };
  }
  
  public Object insert(final WebScaleEntity entity, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            WebScaleDao_Impl.this.__db.beginTransaction();
            try {
              WebScaleDao_Impl.this.__insertionAdapterOfWebScaleEntity.insert(entity);
              WebScaleDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              WebScaleDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Deletes every row with this url in one transaction and returns Unit, dropping the affected-row
   * count.
   */
  public Object delete(final String url, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = WebScaleDao_Impl.this.__preparedStmtOfDelete.acquire();
            // A null url binds NULL; url = NULL matches nothing in SQL, so no row is deleted.
            if (url == null) {
              _stmt.bindNull(1);
            } else {
              _stmt.bindString(1, url);
            } 
            WebScaleDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              WebScaleDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              WebScaleDao_Impl.this.__db.endTransaction();
              WebScaleDao_Impl.this.__preparedStmtOfDelete.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Binds the url and maps only the first matching row; with none, moveToFirst fails and the
   * result is null.
   */
  public Object findByUrl(final String url, Continuation<? super WebScaleEntity> __continuation) {
    final String _sql = "SELECT * FROM scale_table WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    } 
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<WebScaleEntity>() {
          public WebScaleEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(WebScaleDao_Impl.this.__db, _statement, false, null);
            try {
              // Column indexes are resolved by name before reading, and a missing column throws.
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "scale");
              final WebScaleEntity _result;
              if (_cursor.moveToFirst()) {
                final WebScaleEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                // scale is read with getInt and no isNull check, matching its non-null int field
                // in the entity.
                final int _tmpScale = _cursor.getInt(_cursorIndexOfScale);
                _item = new WebScaleEntity(_tmpId, _tmpUrl, _tmpScale);
                _result = _item;
              } else {
                _result = null;
              } 
              return _result;
            } finally {
              _cursor.close();
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * The list is empty because id, url and scale map directly to SQLite types without converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

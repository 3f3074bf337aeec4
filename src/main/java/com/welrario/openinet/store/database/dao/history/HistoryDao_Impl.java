/*
 * Implements the history operations on Room by wrapping each suspend call in a Callable that runs
 * through CoroutinesRoom.execute. The constructor compiles the write statements once: an insertion
 * adapter for upserts and three shared delete statements. Each delete is acquired, run inside a
 * transaction and then released. Reads build a pooled RoomSQLiteQuery, bind its arguments, walk
 * the cursor and map each row into a HistoryEntity by column name. Both reads close the cursor and
 * release the pooled query in a finally block, so a failed read still hands them back.
 */
package com.welrario.openinet.store.database.dao.history;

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

import com.welrario.openinet.store.entity.HistoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for history_table, the pages visited.
 */
public final class HistoryDao_Impl implements HistoryDao {
  /**
   * All statements are compiled against this database and all transactions run on it; the adapter
   * and the shared statements built in the constructor hold it too.
   */
  public final RoomDatabase __db;
  
  /**
   * Upserts one HistoryEntity per call and binds its fields in column order: id, url, domain,
   * time, title.
   */
  public final EntityInsertionAdapter<HistoryEntity> __insertionAdapterOfHistoryEntity;
  
  /**
   * Clears the whole table; backs the no-argument delete.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;
  
  /**
   * Deletes by id; backs delete(int), which reports how many rows were removed.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete_1;
  
  /**
   * Deletes by url; backs delete(String).
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete_2;
  
  public HistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryEntity = new EntityInsertionAdapter<HistoryEntity>(__db) {
        public String createQuery() {
          // With OR REPLACE, a clash on a unique key, such as an existing id, deletes the old row
          // and writes the new one instead of failing, which matches the REPLACE strategy on the
          // interface.
          return "INSERT OR REPLACE INTO `history_table` (`id`,`url`,`domain`,`time`,`title`) VALUES (?,?,?,?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
          // A null id is bound as SQL NULL instead of being unboxed, because unboxing a null
          // Integer would throw.
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          // url and domain are bound directly, so the entity must carry non-null values for them,
          // while time and title fall back to NULL.
          stmt.bindString(2, value.getUrl());
          stmt.bindString(3, value.getDomain());
          if (value.getTime() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, value.getTime());
          } 
          if (value.getTitle() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, value.getTitle());
          } 
        }
      };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM history_table";
        }
      };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM history_table WHERE id = ?";
        }
      };
    this.__preparedStmtOfDelete_2 = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM history_table WHERE url = ?";
        }
      };
  }
  
  /**
   * The true flag marks this as write work run in a transaction, and the caller resumes with Unit
   * once the row is written.
   */
  public Object insert(final HistoryEntity entity, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally block rolls the upsert back.
            HistoryDao_Impl.this.__db.beginTransaction();
            try {
              HistoryDao_Impl.this.__insertionAdapterOfHistoryEntity.insert(entity);
              HistoryDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              HistoryDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Removes every history row in one statement; it returns no count, so the caller cannot tell how
   * many rows went.
   */
  public Object delete(Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            // The statement is acquired before the transaction opens and released in finally after
            // it ends, so it is handed back for reuse even when the delete throws.
            SupportSQLiteStatement _stmt = HistoryDao_Impl.this.__preparedStmtOfDelete.acquire();
            HistoryDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              HistoryDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              HistoryDao_Impl.this.__db.endTransaction();
              HistoryDao_Impl.this.__preparedStmtOfDelete.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Newest first.
   */
  public Object findHistory(final int offset, final int limit, Continuation<? super List<HistoryEntity>> __continuation) {
    // Example: with ids 1 to 50, offset 20 and limit 10, ids 50 to 31 are skipped and ids 30 down
    // to 21 are returned; an offset past the last row gives an empty list.
    final String _sql = "SELECT * FROM history_table ORDER BY id DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Arguments bind by placeholder position, so limit fills the first slot and offset the second,
    // even though the method takes offset first.
    _statement.bindLong(1, limit);
    _statement.bindLong(2, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs this read outside a transaction.
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<HistoryEntity>>() {
          public List<HistoryEntity> call() throws Exception {
            // The query runs only when the Callable executes; its arguments were bound before the
            // call was handed off.
            final Cursor _cursor = DBUtil.query(HistoryDao_Impl.this.__db, _statement, false, null);
            try {
              // Column indexes are resolved by name once, before the loop, and a missing column
              // throws instead of reading the wrong slot.
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
              final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
              final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
              // The list is sized to the row count so it does not grow while rows are added; zero
              // rows give an empty list, not null.
              final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final HistoryEntity _item;
                final Integer _tmpId;
                // Each column is checked with isNull first, so a stored NULL becomes a null field
                // instead of a default value.
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpDomain = _cursor.isNull(_cursorIndexOfDomain) ? null : _cursor.getString(_cursorIndexOfDomain);
                final String _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : _cursor.getString(_cursorIndexOfTime);
                final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                _item = new HistoryEntity(_tmpId, _tmpUrl, _tmpDomain, _tmpTime, _tmpTitle);
                _result.add(_item);
              } 
              return _result;
            } finally {
              _cursor.close();
              // Releasing hands the pooled query back; doing it in finally means a mapping failure
              // does not keep it.
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Looks up a single row by id with the same column-by-name mapping as findHistory.
   */
  public Object findById(final int id, Continuation<? super HistoryEntity> __continuation) {
    final String _sql = "SELECT * FROM history_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<HistoryEntity>() {
          public HistoryEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(HistoryDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
              final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
              final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
              final HistoryEntity _result;
              // Only the first matching row is mapped; any later rows are ignored.
              if (_cursor.moveToFirst()) {
                final HistoryEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpDomain = _cursor.isNull(_cursorIndexOfDomain) ? null : _cursor.getString(_cursorIndexOfDomain);
                final String _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : _cursor.getString(_cursorIndexOfTime);
                final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                _item = new HistoryEntity(_tmpId, _tmpUrl, _tmpDomain, _tmpTime, _tmpTitle);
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
   * Resolves to the count from executeUpdateDelete: for example, 1 when a row had this id and 0
   * when none did.
   */
  public Object delete(final int id, Continuation<? super Integer> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
          public Integer call() throws Exception {
            SupportSQLiteStatement _stmt = HistoryDao_Impl.this.__preparedStmtOfDelete_1.acquire();
            _stmt.bindLong(1, id);
            HistoryDao_Impl.this.__db.beginTransaction();
            try {
              final Integer _result = _stmt.executeUpdateDelete();
              HistoryDao_Impl.this.__db.setTransactionSuccessful();
              return _result;
            } finally {
              HistoryDao_Impl.this.__db.endTransaction();
              HistoryDao_Impl.this.__preparedStmtOfDelete_1.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Deletes every row whose url equals the argument and returns how many went, so a url stored in
   * three rows gives 3.
   */
  public Object delete(final String url, Continuation<? super Integer> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
          public Integer call() throws Exception {
            SupportSQLiteStatement _stmt = HistoryDao_Impl.this.__preparedStmtOfDelete_2.acquire();
            // A null url binds NULL, and because url = NULL is never true in SQL, no row matches
            // and the count is 0.
            if (url == null) {
              _stmt.bindNull(1);
            } else {
              _stmt.bindString(1, url);
            } 
            HistoryDao_Impl.this.__db.beginTransaction();
            try {
              final Integer _result = _stmt.executeUpdateDelete();
              HistoryDao_Impl.this.__db.setTransactionSuccessful();
              return _result;
            } finally {
              HistoryDao_Impl.this.__db.endTransaction();
              HistoryDao_Impl.this.__preparedStmtOfDelete_2.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * No type converters are listed, because every column maps straight to an int or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

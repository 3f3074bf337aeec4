/*
 * Implements the no-access operations on Room by wrapping each suspend call in a Callable run
 * through CoroutinesRoom.execute. The constructor compiles the writes once: an upserting insertion
 * adapter and a shared delete-by-domain statement, each run inside a transaction. Reads take a
 * pooled RoomSQLiteQuery, map cursor rows into NoAccessEntity by column name or read a single
 * count, and release the query and close the cursor in finally.
 */
package com.welrario.openinet.store.database.dao.noaccess;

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

import com.welrario.openinet.store.entity.NoAccessEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for no_access_table, the blocked domains.
 */
public final class NoAccessDao_Impl implements NoAccessDao {
  /**
   * Database that the adapter, the shared statement and every transaction in this class run
   * against.
   */
  public final RoomDatabase __db;
  
  /**
   * Upserts one NoAccessEntity, binding id and then domain.
   */
  public final EntityInsertionAdapter<NoAccessEntity> __insertionAdapterOfNoAccessEntity;
  
  /**
   * Compiled once and reused by deleteDomain through acquire and release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteDomain;
  
  public NoAccessDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoAccessEntity = new EntityInsertionAdapter<NoAccessEntity>(__db) {
        public String createQuery() {
          // With OR REPLACE, a row that clashes on a unique key, such as an existing id, is
          // replaced instead of making the insert fail.
          return "INSERT OR REPLACE INTO `no_access_table` (`id`,`domain`) VALUES (?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, NoAccessEntity value) {
          // A null id becomes SQL NULL rather than being unboxed, which would throw.
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          // domain is bound without a null branch, so the entity must carry a non-null domain.
          stmt.bindString(2, value.getDomain());
        }
      };
    this.__preparedStmtOfDeleteDomain = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM no_access_table WHERE domain = ?";
        }
      };
  }
  
  /**
   * Returns every row in the table, in no stated order, mapped to entities; an empty table gives
   * an empty list.
   */
  public Object findAll(Continuation<? super List<NoAccessEntity>> __continuation) {
    final String _sql = "SELECT * FROM no_access_table";
    // Zero is the argument count, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<NoAccessEntity>>() {
          public List<NoAccessEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(NoAccessDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
              // The list is presized from the cursor's row count, so adding rows does not regrow
              // it.
              final List<NoAccessEntity> _result = new ArrayList<NoAccessEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final NoAccessEntity _item;
                final Integer _tmpId;
                // Each column is checked with isNull before reading, so a stored NULL stays null
                // in the entity.
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpDomain = _cursor.isNull(_cursorIndexOfDomain) ? null : _cursor.getString(_cursorIndexOfDomain);
                _item = new NoAccessEntity(_tmpId, _tmpDomain);
                _result.add(_item);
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
   * Binds the domain, then maps at most the first matching row.
   */
  public Object findByDomain(final String domain, Continuation<? super NoAccessEntity> __continuation) {
    final String _sql = "SELECT * FROM no_access_table WHERE domain = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null domain binds NULL, and because domain = NULL never holds in SQL, the lookup finds no
    // row and resolves to null.
    if (domain == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, domain);
    } 
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<NoAccessEntity>() {
          public NoAccessEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(NoAccessDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
              final NoAccessEntity _result;
              // With no matching row, moveToFirst is false and the result is null; with several
              // matching rows, only the first is used.
              if (_cursor.moveToFirst()) {
                final NoAccessEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpDomain = _cursor.isNull(_cursorIndexOfDomain) ? null : _cursor.getString(_cursorIndexOfDomain);
                _item = new NoAccessEntity(_tmpId, _tmpDomain);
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
   * Removes every row whose domain equals the argument inside one transaction; the affected count
   * is dropped, so the caller gets Unit.
   */
  public Object deleteDomain(final String domain, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = NoAccessDao_Impl.this.__preparedStmtOfDeleteDomain.acquire();
            // A null domain binds NULL, which matches no row, so nothing is deleted.
            if (domain == null) {
              _stmt.bindNull(1);
            } else {
              _stmt.bindString(1, domain);
            } 
            NoAccessDao_Impl.this.__db.beginTransaction();
            try {
              // If this throws, the transaction rolls back in finally and the shared statement is
              // still released for reuse.
              _stmt.executeUpdateDelete();
              NoAccessDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              NoAccessDao_Impl.this.__db.endTransaction();
              NoAccessDao_Impl.this.__preparedStmtOfDeleteDomain.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Reads the single COUNT(*) value from column 0 of the first row.
   */
  public Object getCounts(Continuation<? super Integer> __continuation) {
    final String _sql = "SELECT COUNT(*) FROM no_access_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<Integer>() {
          public Integer call() throws Exception {
            final Cursor _cursor = DBUtil.query(NoAccessDao_Impl.this.__db, _statement, false, null);
            try {
              final Integer _result;
              // COUNT(*) always yields one row, even for an empty table, so this branch normally
              // runs and gives 0 when the table is empty.
              if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
              } else {
                _result = 0;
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
   * Upserts inside a transaction; an exception before setTransactionSuccessful makes
   * endTransaction roll the write back.
   */
  public Object insert(final NoAccessEntity entity, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            NoAccessDao_Impl.this.__db.beginTransaction();
            try {
              NoAccessDao_Impl.this.__insertionAdapterOfNoAccessEntity.insert(entity);
              NoAccessDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              NoAccessDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * No type converters are needed, because id and domain map directly to SQLite integer and text.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

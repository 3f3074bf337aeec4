/*
 * Runs the UAMappingDao calls against a RoomDatabase through CoroutinesRoom.execute. Writes open a
 * transaction and commit only when the statement completes. Reads run a pooled RoomSQLiteQuery and
 * map each cursor row into a UAMappingEntity. The insertion adapter and the config-file delete
 * statement are built once in the constructor and reused by every call. Nullable Boolean fields
 * travel as three states, 1, 0 or SQL NULL, in both directions.
 */
package com.welrario.openinet.store.database.dao.ua;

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

import com.welrario.openinet.store.entity.UAMappingEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for ua_table, the user agent of each type per domain.
 */
public final class UAMappingDao_Impl implements UAMappingDao {
  /**
   * Every statement, transaction and query of this object runs against this database.
   */
  public final RoomDatabase __db;
  
  /**
   * INSERT OR REPLACE removes a row that conflicts on a unique key and inserts the new row in its
   * place, so insert never fails on such a conflict.
   */
  public final EntityInsertionAdapter<UAMappingEntity> __insertionAdapterOfUAMappingEntity;
  
  /**
   * One compiled delete shared by all calls; each acquire must be matched by a release so that the
   * next call can take it.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteFromConfigFile;
  
  public UAMappingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUAMappingEntity = new EntityInsertionAdapter<UAMappingEntity>(__db) {
        public String createQuery() {
          // The column order here fixes the bind indexes 1 to 6 used in bind below.
          return "INSERT OR REPLACE INTO `ua_table` (`id`,`domain`,`type`,`detail`,`coverable`,`from_config_file`) VALUES (?,?,?,?,?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, UAMappingEntity value) {
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          // Unlike id and the flags, domain and detail have no null branch, so they must be
          // non-null when an entity is inserted.
          stmt.bindString(2, value.getDomain());
          stmt.bindLong(3, value.getUaType());
          stmt.bindString(4, value.getUaDetail());
          // This gives three states: true binds 1, false binds 0 and null binds SQL NULL; for
          // example, coverable = false is stored as 0.
          final Integer _tmp5 = value.getCoverable() == null ? null : (value.getCoverable() ? 1 : 0);
          if (_tmp5 == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindLong(5, _tmp5.intValue());
          } 
          // The config-file delete matches only 1, so a row stored with 0 or NULL here survives
          // it.
          final Integer _tmp6 = value.getFromConfigFile() == null ? null : (value.getFromConfigFile() ? 1 : 0);
          if (_tmp6 == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindLong(6, _tmp6.intValue());
          } 
        }
      };
    this.__preparedStmtOfDeleteFromConfigFile = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM ua_table WHERE from_config_file = 1";
        }
      };
  }
  
  /**
   * Inserts the whole list in one transaction, so if one row fails, none of the list is kept; an
   * empty list commits a transaction with no change.
   */
  public Object insert(final List<UAMappingEntity> entities, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            UAMappingDao_Impl.this.__db.beginTransaction();
            try {
              UAMappingDao_Impl.this.__insertionAdapterOfUAMappingEntity.insert(entities);
              // This line is reached only if insert did not throw; otherwise endTransaction below
              // rolls everything back.
              UAMappingDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              UAMappingDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Binds both arguments first, then reads at most one row into an entity; the result is null when
   * nothing matches.
   */
  public Object findByDomainAndType(final String domain, final int type, Continuation<? super UAMappingEntity> __continuation) {
    final String _sql = "SELECT * FROM ua_table WHERE domain = ? AND type = ?";
    // A pooled query sized for two arguments; the finally block below releases it after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // In SQL, domain = NULL is never true, so a null domain finds no row.
    if (domain == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, domain);
    } 
    _statement.bindLong(2, type);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<UAMappingEntity>() {
          public UAMappingEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(UAMappingDao_Impl.this.__db, _statement, false, null);
            try {
              // Columns are found by name once, so the mapping does not depend on the table's
              // column order; a missing column throws instead of reading the wrong one.
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
              final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
              final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
              final int _cursorIndexOfCoverable = CursorUtil.getColumnIndexOrThrow(_cursor, "coverable");
              final int _cursorIndexOfFromConfigFile = CursorUtil.getColumnIndexOrThrow(_cursor, "from_config_file");
              final UAMappingEntity _result;
              // moveToFirst is false on an empty result, which yields null; any rows after the
              // first are not read.
              if (_cursor.moveToFirst()) {
                final UAMappingEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpDomain = _cursor.isNull(_cursorIndexOfDomain) ? null : _cursor.getString(_cursorIndexOfDomain);
                final int _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpDetail = _cursor.isNull(_cursorIndexOfDetail) ? null : _cursor.getString(_cursorIndexOfDetail);
                final Boolean _tmpCoverable;
                if (_cursor.isNull(_cursorIndexOfCoverable)) {
                  _tmpCoverable = null;
                } else {
                  // Any nonzero integer reads as true: 1 gives true, 0 gives false, and NULL stays
                  // null above.
                  _tmpCoverable = _cursor.getInt(_cursorIndexOfCoverable) != 0;
                } 
                final Boolean _tmpFromConfigFile;
                if (_cursor.isNull(_cursorIndexOfFromConfigFile)) {
                  _tmpFromConfigFile = null;
                } else {
                  _tmpFromConfigFile = _cursor.getInt(_cursorIndexOfFromConfigFile) != 0;
                } 
                _item = new UAMappingEntity(_tmpId, _tmpDomain, _tmpType, _tmpDetail, _tmpCoverable, _tmpFromConfigFile);
                _result = _item;
              } else {
                _result = null;
              } 
              return _result;
            } finally {
              // The cursor closes before the query returns to the pool, and both steps run even if
              // mapping throws.
              _cursor.close();
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Uses the same mapping as findByDomainAndType, but collects every matching row; no match gives
   * an empty list, never null.
   */
  public Object findEntitiesByDomain(final String domain, Continuation<? super List<UAMappingEntity>> __continuation) {
    final String _sql = "SELECT * FROM ua_table WHERE domain = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (domain == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, domain);
    } 
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<UAMappingEntity>>() {
          public List<UAMappingEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(UAMappingDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
              final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
              final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
              final int _cursorIndexOfCoverable = CursorUtil.getColumnIndexOrThrow(_cursor, "coverable");
              final int _cursorIndexOfFromConfigFile = CursorUtil.getColumnIndexOrThrow(_cursor, "from_config_file");
              // Sized from getCount so the list does not grow while the loop fills it.
              final List<UAMappingEntity> _result = new ArrayList<UAMappingEntity>(_cursor.getCount());
              // The cursor starts before the first row, so moveToNext visits each row once, in the
              // order SQLite returns them.
              while (_cursor.moveToNext()) {
                final UAMappingEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpDomain = _cursor.isNull(_cursorIndexOfDomain) ? null : _cursor.getString(_cursorIndexOfDomain);
                final int _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpDetail = _cursor.isNull(_cursorIndexOfDetail) ? null : _cursor.getString(_cursorIndexOfDetail);
                final Boolean _tmpCoverable;
                if (_cursor.isNull(_cursorIndexOfCoverable)) {
                  _tmpCoverable = null;
                } else {
                  _tmpCoverable = _cursor.getInt(_cursorIndexOfCoverable) != 0;
                } 
                final Boolean _tmpFromConfigFile;
                if (_cursor.isNull(_cursorIndexOfFromConfigFile)) {
                  _tmpFromConfigFile = null;
                } else {
                  _tmpFromConfigFile = _cursor.getInt(_cursorIndexOfFromConfigFile) != 0;
                } 
                _item = new UAMappingEntity(_tmpId, _tmpDomain, _tmpType, _tmpDetail, _tmpCoverable, _tmpFromConfigFile);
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
   * Removes every row whose from_config_file is 1 in one write transaction; the shared statement
   * is taken before the transaction and given back after it ends.
   */
  public Object deleteFromConfigFile(Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = UAMappingDao_Impl.this.__preparedStmtOfDeleteFromConfigFile.acquire();
            UAMappingDao_Impl.this.__db.beginTransaction();
            try {
              // The number of deleted rows is ignored; deleting none is not an error.
              _stmt.executeUpdateDelete();
              UAMappingDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              UAMappingDao_Impl.this.__db.endTransaction();
              // Release sits in finally so that a failed delete still frees the statement for the
              // next caller.
              UAMappingDao_Impl.this.__preparedStmtOfDeleteFromConfigFile.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * No type converters are needed, as every column maps directly to a number, a string or a
   * boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

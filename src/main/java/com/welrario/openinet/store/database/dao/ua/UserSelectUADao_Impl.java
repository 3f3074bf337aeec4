/*
 * Runs the UserSelectUADao calls against a RoomDatabase through CoroutinesRoom.execute. Each write
 * opens a transaction and commits only when its statement completes. Each read runs a pooled
 * RoomSQLiteQuery and maps the cursor rows into UserSelectUAEntity objects. The insert and update
 * adapters and the two delete statements are built once in the constructor and shared by every
 * call. The is_collected and is_no_switch_url flags are non-null here: they bind as 1 or 0 and
 * read back as plain booleans, so a lookup by flag uses the same encoding.
 */
package com.welrario.openinet.store.database.dao.ua;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrario.openinet.store.entity.UserSelectUAEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for user_select_ua_table, the user agent type the user chose per domain.
 */
public final class UserSelectUADao_Impl implements UserSelectUADao {
  /**
   * Every transaction, statement and query of this object runs against this database.
   */
  public final RoomDatabase __db;
  
  /**
   * Inserts with OR REPLACE: a row that conflicts on a unique key is removed and the new row takes
   * its place.
   */
  public final EntityInsertionAdapter<UserSelectUAEntity> __insertionAdapterOfUserSelectUAEntity;
  
  /**
   * Updates by id; update applies it to a whole list through handleMultiple.
   */
  public final EntityDeletionOrUpdateAdapter<UserSelectUAEntity> __updateAdapterOfUserSelectUAEntity;
  
  /**
   * Shared compiled delete by domain; acquire and release must pair so that the next call can
   * reuse it.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByDomain;
  
  /**
   * Shared compiled trim statement, with no arguments to bind.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAfter500;
  
  public UserSelectUADao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserSelectUAEntity = new EntityInsertionAdapter<UserSelectUAEntity>(__db) {
        public String createQuery() {
          // The column order here fixes the bind indexes 1 to 6 used in bind below.
          return "INSERT OR REPLACE INTO `user_select_ua_table` (`id`,`domain`,`type`,`timestamp`,`is_collected`,`is_no_switch_url`) VALUES (?,?,?,?,?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, UserSelectUAEntity value) {
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          // Domain and timestamp have no null branch, so they must be non-null when an entity is
          // written.
          stmt.bindString(2, value.getDomain());
          stmt.bindLong(3, value.getUaType());
          // deleteAfter500 orders rows by this stored timestamp, so the form written here decides
          // which rows count as newest.
          stmt.bindString(4, value.getTimeStamp());
          // Plain boolean: true stores 1 and false stores 0, never NULL.
          final int _tmp5 = value.isCollected() ? 1 : 0;
          stmt.bindLong(5, _tmp5);
          final int _tmp6 = value.isNoSwitchUrl() ? 1 : 0;
          stmt.bindLong(6, _tmp6);
        }
      };
    this.__updateAdapterOfUserSelectUAEntity = new EntityDeletionOrUpdateAdapter<UserSelectUAEntity>(__db) {
        public String createQuery() {
          // With UPDATE OR ABORT, a constraint conflict throws, and because update runs the batch
          // in one transaction, every row it already changed is rolled back. SET and WHERE take id
          // from the same entity, so the key itself never changes.
          return "UPDATE OR ABORT `user_select_ua_table` SET `id` = ?,`domain` = ?,`type` = ?,`timestamp` = ?,`is_collected` = ?,`is_no_switch_url` = ? WHERE `id` = ?";
        }
        
        public void bind(SupportSQLiteStatement stmt, UserSelectUAEntity value) {
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          // Indexes 2 to 6 bind the same way as in the insert adapter, with domain and timestamp
          // again lacking a null branch.
          stmt.bindString(2, value.getDomain());
          stmt.bindLong(3, value.getUaType());
          stmt.bindString(4, value.getTimeStamp());
          final int _tmp5 = value.isCollected() ? 1 : 0;
          stmt.bindLong(5, _tmp5);
          final int _tmp6 = value.isNoSwitchUrl() ? 1 : 0;
          stmt.bindLong(6, _tmp6);
          // Index 7 is the WHERE id; a null id binds NULL, and id = NULL matches no row, so such
          // an entity changes nothing.
          if (value.getId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, value.getId().intValue());
          } 
        }
      };
    // Only the domain placeholder is bound per call, in deleteByDomain.
    this.__preparedStmtOfDeleteByDomain = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM user_select_ua_table WHERE domain = ?";
        }
      };
    this.__preparedStmtOfDeleteAfter500 = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          // The subquery keeps the ids of the 500 rows with the largest timestamps, and the outer
          // delete removes the rest; for example, 503 rows lose the 3 oldest, while 200 rows lose
          // none.
          return "DELETE FROM user_select_ua_table WHERE id NOT IN (SELECT id FROM user_select_ua_table ORDER BY timestamp DESC LIMIT 500)";
        }
      };
  }
  
  /**
   * Inserts or replaces one row inside its own write transaction; if the insert throws, the
   * transaction rolls back and the error reaches the caller.
   */
  public Object insert(final UserSelectUAEntity entity, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            UserSelectUADao_Impl.this.__db.beginTransaction();
            try {
              UserSelectUADao_Impl.this.__insertionAdapterOfUserSelectUAEntity.insert(entity);
              UserSelectUADao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              UserSelectUADao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Reads the whole table with no ORDER BY, so the list order is whatever SQLite returns; an empty
   * table gives an empty list.
   */
  public Object findAll(Continuation<? super List<UserSelectUAEntity>> __continuation) {
    final String _sql = "SELECT * FROM user_select_ua_table";
    // Takes zero arguments, as the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<UserSelectUAEntity>>() {
          public List<UserSelectUAEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(UserSelectUADao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
              final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
              final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
              final int _cursorIndexOfIsCollected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_collected");
              final int _cursorIndexOfIsNoSwitchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "is_no_switch_url");
              // Sized from getCount so the list does not grow during the loop.
              final List<UserSelectUAEntity> _result = new ArrayList<UserSelectUAEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final UserSelectUAEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpDomain = _cursor.isNull(_cursorIndexOfDomain) ? null : _cursor.getString(_cursorIndexOfDomain);
                final int _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpTimestamp = _cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getString(_cursorIndexOfTimestamp);
                // There is no null check on the flags: any nonzero value reads as true, so 1 gives
                // true and 0 gives false, matching the 1 or 0 the adapters write.
                final boolean _tmpIsCollected = _cursor.getInt(_cursorIndexOfIsCollected) != 0;
                final boolean _tmpIsNoSwitchUrl = _cursor.getInt(_cursorIndexOfIsNoSwitchUrl) != 0;
                _item = new UserSelectUAEntity(_tmpId, _tmpDomain, _tmpType, _tmpTimestamp, _tmpIsCollected, _tmpIsNoSwitchUrl);
                _result.add(_item);
              } 
              return _result;
            } finally {
              // The cursor closes before the query returns to the pool; both steps run even when
              // mapping throws.
              _cursor.close();
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Looks up the rows for one domain and maps at most one of them; the result is null when none
   * matches.
   */
  public Object findEntityByDomain(final String domain, Continuation<? super UserSelectUAEntity> __continuation) {
    final String _sql = "SELECT * FROM user_select_ua_table WHERE domain = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // domain = NULL is never true in SQL, so a null domain finds nothing.
    if (domain == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, domain);
    } 
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<UserSelectUAEntity>() {
          public UserSelectUAEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(UserSelectUADao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
              final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
              final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
              final int _cursorIndexOfIsCollected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_collected");
              final int _cursorIndexOfIsNoSwitchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "is_no_switch_url");
              final UserSelectUAEntity _result;
              // moveToFirst is false on an empty result, giving null; if several rows share the
              // domain, only the first one returned is used.
              if (_cursor.moveToFirst()) {
                final UserSelectUAEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpDomain = _cursor.isNull(_cursorIndexOfDomain) ? null : _cursor.getString(_cursorIndexOfDomain);
                final int _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpTimestamp = _cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getString(_cursorIndexOfTimestamp);
                final boolean _tmpIsCollected = _cursor.getInt(_cursorIndexOfIsCollected) != 0;
                final boolean _tmpIsNoSwitchUrl = _cursor.getInt(_cursorIndexOfIsNoSwitchUrl) != 0;
                _item = new UserSelectUAEntity(_tmpId, _tmpDomain, _tmpType, _tmpTimestamp, _tmpIsCollected, _tmpIsNoSwitchUrl);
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
   * Uses the same mapping as findAll, limited to rows whose is_collected equals the given flag.
   */
  public Object findEntitiesByIsCollect(final boolean isCollected, Continuation<? super List<UserSelectUAEntity>> __continuation) {
    final String _sql = "SELECT * FROM user_select_ua_table WHERE is_collected = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // true binds 1 and false binds 0, the encoding the adapters store, so the comparison matches
    // those rows exactly.
    final int _tmp1 = isCollected ? 1 : 0;
    _statement.bindLong(1, _tmp1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<UserSelectUAEntity>>() {
          public List<UserSelectUAEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(UserSelectUADao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
              final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
              final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
              final int _cursorIndexOfIsCollected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_collected");
              final int _cursorIndexOfIsNoSwitchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "is_no_switch_url");
              final List<UserSelectUAEntity> _result = new ArrayList<UserSelectUAEntity>(_cursor.getCount());
              // moveToNext starts before the first row, so each row is visited once; no match
              // leaves the list empty.
              while (_cursor.moveToNext()) {
                final UserSelectUAEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpDomain = _cursor.isNull(_cursorIndexOfDomain) ? null : _cursor.getString(_cursorIndexOfDomain);
                final int _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpTimestamp = _cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getString(_cursorIndexOfTimestamp);
                final boolean _tmpIsCollected = _cursor.getInt(_cursorIndexOfIsCollected) != 0;
                final boolean _tmpIsNoSwitchUrl = _cursor.getInt(_cursorIndexOfIsNoSwitchUrl) != 0;
                _item = new UserSelectUAEntity(_tmpId, _tmpDomain, _tmpType, _tmpTimestamp, _tmpIsCollected, _tmpIsNoSwitchUrl);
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
   * Applies the whole list in one transaction: handleMultiple runs the UPDATE once per entity, and
   * a throw from any of them rolls back all. An entity whose id matches no row is skipped without
   * error.
   */
  public Object update(final List<UserSelectUAEntity> entities, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            UserSelectUADao_Impl.this.__db.beginTransaction();
            try {
              // The count of changed rows returned here is discarded.
              UserSelectUADao_Impl.this.__updateAdapterOfUserSelectUAEntity.handleMultiple(entities);
              UserSelectUADao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              UserSelectUADao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Deletes every row of the domain in one write transaction; if there is no such row, nothing
   * changes.
   */
  public Object deleteByDomain(final String domain, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            // The domain is bound before the transaction opens, and the statement is released in
            // finally after the transaction ends, so a failed delete still frees it.
            SupportSQLiteStatement _stmt = UserSelectUADao_Impl.this.__preparedStmtOfDeleteByDomain.acquire();
            if (domain == null) {
              _stmt.bindNull(1);
            } else {
              _stmt.bindString(1, domain);
            } 
            UserSelectUADao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              UserSelectUADao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              UserSelectUADao_Impl.this.__db.endTransaction();
              UserSelectUADao_Impl.this.__preparedStmtOfDeleteByDomain.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Keeps the newest 500 choices.
   */
  public Object deleteAfter500(Continuation<? super Unit> __continuation) {
    // Runs the trim as its own write transaction; the statement has nothing to bind, so it is
    // executed as acquired.
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = UserSelectUADao_Impl.this.__preparedStmtOfDeleteAfter500.acquire();
            UserSelectUADao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              UserSelectUADao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              UserSelectUADao_Impl.this.__db.endTransaction();
              // Released after endTransaction, even when the delete throws, so the shared
              // statement can be taken again.
              UserSelectUADao_Impl.this.__preparedStmtOfDeleteAfter500.release(_stmt);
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

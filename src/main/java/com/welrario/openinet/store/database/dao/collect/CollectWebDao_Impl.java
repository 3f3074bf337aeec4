/*
 * Implements CollectWebDao on a RoomDatabase: each suspend method takes a Continuation and hands a
 * Callable to CoroutinesRoom.execute, which runs it and resumes the caller with its result. Reads
 * build a RoomSQLiteQuery per call, map each cursor row into a CollectWebEntity, and close the
 * cursor and release the query in finally. Writes reuse the adapters and shared statements built
 * once in the constructor, bind their arguments, and run between beginTransaction,
 * setTransactionSuccessful and endTransaction, so a throw rolls the change back. The constructor
 * must run before any call, since every method reaches the database through the fields it sets.
 */
package com.welrario.openinet.store.database.dao.collect;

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

import com.welrario.openinet.store.entity.CollectWebEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for collect_table, the bookmarks.
 */
public final class CollectWebDao_Impl implements CollectWebDao {
  /**
   * Every query and transaction below goes through this database, and each adapter and shared
   * statement is built against it.
   */
  public final RoomDatabase __db;
  
  /**
   * Binds and runs one INSERT OR REPLACE per entity; only insert uses it.
   */
  public final EntityInsertionAdapter<CollectWebEntity> __insertionAdapterOfCollectWebEntity;
  
  /**
   * Binds an entity into the UPDATE keyed by id; only update uses it.
   */
  public final EntityDeletionOrUpdateAdapter<CollectWebEntity> __updateAdapterOfCollectWebEntity;
  
  /**
   * The shared statements are compiled for reuse: each write acquires one, binds its arguments and
   * must release it in finally so the next caller can acquire it again. This one deletes by url,
   * the next by id, and the third clears the table.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;
  
  public final SharedSQLiteStatement __preparedStmtOfDelete_1;
  
  public final SharedSQLiteStatement __preparedStmtOfDelete_2;
  
  /**
   * Sets the recommendation flag on rows matching a url; the flag comes first and the url second
   * in its placeholders.
   */
  public final SharedSQLiteStatement __preparedStmtOfRemoveRecommendation;
  
  /**
   * Only constructs the adapter and statement objects and stores them; no SQL is run against the
   * database here.
   */
  public CollectWebDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCollectWebEntity = new EntityInsertionAdapter<CollectWebEntity>(__db) {
        public String createQuery() {
          return "INSERT OR REPLACE INTO `collect_table` (`id`,`title`,`url`,`icon`,`inRecommendation`,`imgUrl`,`weight`) VALUES (?,?,?,?,?,?,?)";
        }
        
        // Binds seven values by 1-based position, in the order of the column list in createQuery,
        // so reordering either side puts values in the wrong columns. Each nullable field binds
        // NULL when absent.
        public void bind(SupportSQLiteStatement stmt, CollectWebEntity value) {
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          if (value.getTitle() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getTitle());
          } 
          // url is bound without a null check, unlike the other text columns, so the entity's url
          // has to be non-null when it is inserted.
          stmt.bindString(3, value.getUrl());
          if (value.getIcon() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, value.getIcon());
          } 
          // The Boolean is stored as an integer: true becomes 1, false 0 and null stays NULL. The
          // readers below turn any non-zero value back into true.
          final Integer _tmp5 = value.getInRecommendation() == null ? null : (value.getInRecommendation() ? 1 : 0);
          if (_tmp5 == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindLong(5, _tmp5.intValue());
          } 
          if (value.getImgUrl() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, value.getImgUrl());
          } 
          if (value.getWeight() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, value.getWeight().intValue());
          } 
        }
      };
    this.__updateAdapterOfCollectWebEntity = new EntityDeletionOrUpdateAdapter<CollectWebEntity>(__db) {
        public String createQuery() {
          // OR ABORT makes a constraint clash fail this statement instead of being resolved;
          // positions 1 to 7 match insert's order and position 8 feeds the WHERE clause.
          return "UPDATE OR ABORT `collect_table` SET `id` = ?,`title` = ?,`url` = ?,`icon` = ?,`inRecommendation` = ?,`imgUrl` = ?,`weight` = ? WHERE `id` = ?";
        }
        
        public void bind(SupportSQLiteStatement stmt, CollectWebEntity value) {
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          if (value.getTitle() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getTitle());
          } 
          stmt.bindString(3, value.getUrl());
          if (value.getIcon() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, value.getIcon());
          } 
          final Integer _tmp5 = value.getInRecommendation() == null ? null : (value.getInRecommendation() ? 1 : 0);
          if (_tmp5 == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindLong(5, _tmp5.intValue());
          } 
          if (value.getImgUrl() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, value.getImgUrl());
          } 
          if (value.getWeight() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, value.getWeight().intValue());
          } 
          // Binds the id a second time for WHERE. If the id is null, id = NULL matches no row, so
          // nothing changes and no error is raised.
          if (value.getId() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindLong(8, value.getId().intValue());
          } 
        }
      };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM collect_table WHERE url = ?";
        }
      };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM collect_table WHERE id = ?";
        }
      };
    this.__preparedStmtOfDelete_2 = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM collect_table";
        }
      };
    this.__preparedStmtOfRemoveRecommendation = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "UPDATE collect_table SET inRecommendation = ? WHERE url = ?";
        }
      };
  }
  
  /**
   * Reads every row with no ORDER BY, so list order is whatever SQLite returns; an empty table
   * yields an empty list, not null.
   */
  public Object findAll(Continuation<? super List<CollectWebEntity>> __continuation) {
    final String _sql = "SELECT * FROM collect_table";
    // The 0 is the number of bind arguments. The query object comes from a shared pool and must be
    // released, which the finally block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets a cancelled coroutine stop the running query; false means the
    // read is not wrapped in a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<CollectWebEntity>>() {
          public List<CollectWebEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(CollectWebDao_Impl.this.__db, _statement, false, null);
            try {
              // Column indices are looked up by name once per query, so the column order of SELECT
              // * does not matter; a missing column throws before any row is read.
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
              final int _cursorIndexOfInRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "inRecommendation");
              final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
              final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
              // Presized to the cursor's row count, so adding rows does not grow the list.
              final List<CollectWebEntity> _result = new ArrayList<CollectWebEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final CollectWebEntity _item;
                final Integer _tmpId;
                // Each nullable column is tested with isNull first, so a NULL id or weight becomes
                // null instead of a number.
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpIcon = _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon);
                final Boolean _tmpInRecommendation;
                if (_cursor.isNull(_cursorIndexOfInRecommendation)) {
                  _tmpInRecommendation = null;
                } else {
                  // Any non-zero stored value reads as true: 1 gives true, 0 gives false and NULL
                  // gives null.
                  _tmpInRecommendation = _cursor.getInt(_cursorIndexOfInRecommendation) != 0;
                } 
                final String _tmpImgUrl = _cursor.isNull(_cursorIndexOfImgUrl) ? null : _cursor.getString(_cursorIndexOfImgUrl);
                final Integer _tmpWeight;
                if (_cursor.isNull(_cursorIndexOfWeight)) {
                  _tmpWeight = null;
                } else {
                  _tmpWeight = Integer.valueOf(_cursor.getInt(_cursorIndexOfWeight));
                } 
                _item = new CollectWebEntity(_tmpId, _tmpTitle, _tmpUrl, _tmpIcon, _tmpInRecommendation, _tmpImgUrl, _tmpWeight);
                _result.add(_item);
              } 
              return _result;
            } finally {
              // The cursor is closed and the query released even when mapping a row throws.
              _cursor.close();
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * A null url binds NULL, and url = NULL matches no row, so the result is null, the same as when
   * no stored url matches.
   */
  public Object findByUrl(final String url, Continuation<? super CollectWebEntity> __continuation) {
    final String _sql = "SELECT * FROM collect_table WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    } 
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<CollectWebEntity>() {
          public CollectWebEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(CollectWebDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
              final int _cursorIndexOfInRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "inRecommendation");
              final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
              final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
              final CollectWebEntity _result;
              // Only the first row is mapped; further rows sharing the url are ignored.
              if (_cursor.moveToFirst()) {
                final CollectWebEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpIcon = _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon);
                final Boolean _tmpInRecommendation;
                if (_cursor.isNull(_cursorIndexOfInRecommendation)) {
                  _tmpInRecommendation = null;
                } else {
                  _tmpInRecommendation = _cursor.getInt(_cursorIndexOfInRecommendation) != 0;
                } 
                final String _tmpImgUrl = _cursor.isNull(_cursorIndexOfImgUrl) ? null : _cursor.getString(_cursorIndexOfImgUrl);
                final Integer _tmpWeight;
                if (_cursor.isNull(_cursorIndexOfWeight)) {
                  _tmpWeight = null;
                } else {
                  _tmpWeight = Integer.valueOf(_cursor.getInt(_cursorIndexOfWeight));
                } 
                _item = new CollectWebEntity(_tmpId, _tmpTitle, _tmpUrl, _tmpIcon, _tmpInRecommendation, _tmpImgUrl, _tmpWeight);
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
   * Uses the same row mapping as findByUrl but matches on id; returns null when no row has that
   * id.
   */
  public Object findById(final int id, Continuation<? super CollectWebEntity> __continuation) {
    final String _sql = "SELECT * FROM collect_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<CollectWebEntity>() {
          public CollectWebEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(CollectWebDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
              final int _cursorIndexOfInRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "inRecommendation");
              final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
              final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
              final CollectWebEntity _result;
              if (_cursor.moveToFirst()) {
                final CollectWebEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpIcon = _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon);
                final Boolean _tmpInRecommendation;
                if (_cursor.isNull(_cursorIndexOfInRecommendation)) {
                  _tmpInRecommendation = null;
                } else {
                  _tmpInRecommendation = _cursor.getInt(_cursorIndexOfInRecommendation) != 0;
                } 
                final String _tmpImgUrl = _cursor.isNull(_cursorIndexOfImgUrl) ? null : _cursor.getString(_cursorIndexOfImgUrl);
                final Integer _tmpWeight;
                if (_cursor.isNull(_cursorIndexOfWeight)) {
                  _tmpWeight = null;
                } else {
                  _tmpWeight = Integer.valueOf(_cursor.getInt(_cursorIndexOfWeight));
                } 
                _item = new CollectWebEntity(_tmpId, _tmpTitle, _tmpUrl, _tmpIcon, _tmpInRecommendation, _tmpImgUrl, _tmpWeight);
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
   * Returns the number of rows removed: for example 2 when two bookmarks share the url, and 0 when
   * none match or url is null.
   */
  public Object delete(final String url, Continuation<? super Integer> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
          public Integer call() throws Exception {
            SupportSQLiteStatement _stmt = CollectWebDao_Impl.this.__preparedStmtOfDelete.acquire();
            if (url == null) {
              _stmt.bindNull(1);
            } else {
              _stmt.bindString(1, url);
            } 
            // The statement is bound before the transaction begins. If executeUpdateDelete throws,
            // setTransactionSuccessful is skipped, endTransaction rolls the delete back, and
            // finally still releases the statement.
            CollectWebDao_Impl.this.__db.beginTransaction();
            try {
              final Integer _result = _stmt.executeUpdateDelete();
              CollectWebDao_Impl.this.__db.setTransactionSuccessful();
              return _result;
            } finally {
              CollectWebDao_Impl.this.__db.endTransaction();
              CollectWebDao_Impl.this.__preparedStmtOfDelete.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Deletes by id and returns the removed-row count, which is 0 when no row has the id.
   */
  public Object delete(final int id, Continuation<? super Integer> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
          public Integer call() throws Exception {
            SupportSQLiteStatement _stmt = CollectWebDao_Impl.this.__preparedStmtOfDelete_1.acquire();
            _stmt.bindLong(1, id);
            CollectWebDao_Impl.this.__db.beginTransaction();
            try {
              final Integer _result = _stmt.executeUpdateDelete();
              CollectWebDao_Impl.this.__db.setTransactionSuccessful();
              return _result;
            } finally {
              CollectWebDao_Impl.this.__db.endTransaction();
              CollectWebDao_Impl.this.__preparedStmtOfDelete_1.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Empties the whole table. The removed-row count is discarded, so callers get Unit whatever the
   * table held.
   */
  public Object delete(Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = CollectWebDao_Impl.this.__preparedStmtOfDelete_2.acquire();
            CollectWebDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              CollectWebDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              CollectWebDao_Impl.this.__db.endTransaction();
              CollectWebDao_Impl.this.__preparedStmtOfDelete_2.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Delegates to the update adapter, which runs the UPDATE keyed by the entity's id. The
   * affected-row count is dropped, so an entity with no stored row changes nothing and reports
   * nothing.
   */
  public Object update(final CollectWebEntity entity, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            CollectWebDao_Impl.this.__db.beginTransaction();
            try {
              CollectWebDao_Impl.this.__updateAdapterOfCollectWebEntity.handle(entity);
              CollectWebDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              CollectWebDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * REPLACE: an entity carrying the id of a stored row replaces it.
   */
  public Object insert(final CollectWebEntity entity, Continuation<? super Unit> __continuation) {
    // Runs the adapter's INSERT OR REPLACE inside a transaction; a failure skips
    // setTransactionSuccessful, so endTransaction rolls it back. No row id is returned to the
    // caller.
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            CollectWebDao_Impl.this.__db.beginTransaction();
            try {
              CollectWebDao_Impl.this.__insertionAdapterOfCollectWebEntity.insert(entity);
              CollectWebDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              CollectWebDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * COUNT(*) always yields one row, so an empty table gives 0 through getInt(0); the else branch
   * only covers a cursor with no rows.
   */
  public Object getCounts(Continuation<? super Integer> __continuation) {
    final String _sql = "SELECT COUNT(*) FROM collect_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<Integer>() {
          public Integer call() throws Exception {
            final Cursor _cursor = DBUtil.query(CollectWebDao_Impl.this.__db, _statement, false, null);
            try {
              final Integer _result;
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
   * The flag is bound as 1 or 0, matching how insert stores booleans. Rows whose flag is NULL
   * match neither true nor false, so they never appear in either list.
   */
  public Object getRecommendationList(final boolean inRecommendation, Continuation<? super List<CollectWebEntity>> __continuation) {
    final String _sql = "SELECT * FROM collect_table WHERE inRecommendation = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final int _tmp1 = inRecommendation ? 1 : 0;
    _statement.bindLong(1, _tmp1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<CollectWebEntity>>() {
          public List<CollectWebEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(CollectWebDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
              final int _cursorIndexOfInRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "inRecommendation");
              final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
              final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
              final List<CollectWebEntity> _result = new ArrayList<CollectWebEntity>(_cursor.getCount());
              // Maps rows exactly as findAll does, so entries from both lists hold the same field
              // values for the same row.
              while (_cursor.moveToNext()) {
                final CollectWebEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpIcon = _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon);
                final Boolean _tmpInRecommendation;
                if (_cursor.isNull(_cursorIndexOfInRecommendation)) {
                  _tmpInRecommendation = null;
                } else {
                  _tmpInRecommendation = _cursor.getInt(_cursorIndexOfInRecommendation) != 0;
                } 
                final String _tmpImgUrl = _cursor.isNull(_cursorIndexOfImgUrl) ? null : _cursor.getString(_cursorIndexOfImgUrl);
                final Integer _tmpWeight;
                if (_cursor.isNull(_cursorIndexOfWeight)) {
                  _tmpWeight = null;
                } else {
                  _tmpWeight = Integer.valueOf(_cursor.getInt(_cursorIndexOfWeight));
                } 
                _item = new CollectWebEntity(_tmpId, _tmpTitle, _tmpUrl, _tmpIcon, _tmpInRecommendation, _tmpImgUrl, _tmpWeight);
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
   * The flag is bound at position 1 and the url at position 2 because the SET placeholder comes
   * first in the SQL. A null url matches no row, and the changed-row count is discarded.
   */
  public Object removeRecommendation(final String url, final boolean inRecommendation, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = CollectWebDao_Impl.this.__preparedStmtOfRemoveRecommendation.acquire();
            final int _tmp1 = inRecommendation ? 1 : 0;
            _stmt.bindLong(1, _tmp1);
            if (url == null) {
              _stmt.bindNull(2);
            } else {
              _stmt.bindString(2, url);
            } 
            CollectWebDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              CollectWebDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              CollectWebDao_Impl.this.__db.endTransaction();
              CollectWebDao_Impl.this.__preparedStmtOfRemoveRecommendation.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Returns an empty list because no type converters are needed: the only non-plain type, Boolean,
   * is mapped to 1 or 0 inline in the binding and reading code.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

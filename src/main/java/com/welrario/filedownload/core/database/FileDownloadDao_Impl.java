/*
 * Implements FileDownloadDao on Room. Each suspend method wraps its SQL in a Callable handed to
 * CoroutinesRoom.execute, which suspends the caller while Room runs it. Writes go through the
 * insertion adapter or one of five SharedSQLiteStatement fields built in the constructor; each is
 * bound, run inside a transaction and released. Reads acquire a pooled RoomSQLiteQuery, bind its
 * one argument and map at most the first cursor row to a FileDownloadDaoEntity. They close the
 * cursor and release the query in finally.
 */
package com.welrario.filedownload.core.database;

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

import com.welrario.filedownload.core.model.FileDownloadDaoEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for file_download_table, the file downloads.
 */
public final class FileDownloadDao_Impl implements FileDownloadDao {
  /**
   * Every statement and transaction below runs against this database; FileDownloadDB_Impl passes
   * itself in.
   */
  public final RoomDatabase __db;
  
  /**
   * Turns one entity into one INSERT OR REPLACE row, reusing its compiled statement across
   * inserts.
   */
  public final EntityInsertionAdapter<FileDownloadDaoEntity> __insertionAdapterOfFileDownloadDaoEntity;
  
  /**
   * Each SharedSQLiteStatement keeps one compiled statement that acquire hands out and release
   * gives back, so repeated calls skip recompiling the SQL.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateStatus2To5;
  
  public final SharedSQLiteStatement __preparedStmtOfUpdateStatus;
  
  public final SharedSQLiteStatement __preparedStmtOfUpdateDownload;
  
  public final SharedSQLiteStatement __preparedStmtOfDelete;
  
  /**
   * Backs delete(id); the suffix only tells it apart from the no-argument delete.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete_1;
  
  /**
   * Builds the adapter and the five shared statements once per DAO. FileDownloadDB_Impl keeps a
   * single DAO, so every call shares them.
   */
  public FileDownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileDownloadDaoEntity = new EntityInsertionAdapter<FileDownloadDaoEntity>(__db) {
        public String createQuery() {
          // The column list fixes the bind order used below, from index 1 for id through index 11
          // for downloadTime.
          return "INSERT OR REPLACE INTO `file_download_table` (`id`,`url`,`filename`,`path`,`status`,`percent`,`size`,`totalSize`,`type`,`isDeleted`,`downloadTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, FileDownloadDaoEntity value) {
          // A null id is bound as NULL, so the AUTOINCREMENT key gives the row a new id. A set id
          // replaces the row with that id; for example, id 4 overwrites row 4.
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          if (value.getUrl() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getUrl());
          } 
          if (value.getFilename() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, value.getFilename());
          } 
          if (value.getPath() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, value.getPath());
          } 
          // status, percent, size and totalSize are primitives stored in NOT NULL columns, so they
          // are bound directly.
          stmt.bindLong(5, value.getStatus());
          stmt.bindLong(6, value.getPercent());
          stmt.bindLong(7, value.getSize());
          stmt.bindLong(8, value.getTotalSize());
          // type is a nullable Integer, so a null type stays NULL rather than becoming 0.
          if (value.getType() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindLong(9, value.getType().intValue());
          } 
          // SQLite has no boolean type, so isDeleted is stored as 1 for true and 0 for false.
          final int _tmp10 = value.isDeleted() ? 1 : 0;
          stmt.bindLong(10, _tmp10);
          // downloadTime is bound without a null check; its column is NOT NULL.
          stmt.bindString(11, value.getDownloadTime());
        }
      };
    // The constructor only supplies the SQL; the statement is compiled on its first acquire.
    this.__preparedStmtOfUpdateStatus2To5 = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "UPDATE file_download_table SET status = 5 WHERE status = 2";
        }
      };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "UPDATE file_download_table SET status = ? WHERE id = ?";
        }
      };
    this.__preparedStmtOfUpdateDownload = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "UPDATE file_download_table SET status = ?, percent = ?, size = ?, totalSize = ? WHERE id = ?";
        }
      };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM file_download_table";
        }
      };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "DELETE FROM file_download_table WHERE id = ?";
        }
      };
  }
  
  /**
   * true selects Room's transaction dispatcher. The begin, set-successful and end sequence commits
   * the insert only when the adapter returns normally.
   */
  public Object insert(final FileDownloadDaoEntity entity, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            FileDownloadDao_Impl.this.__db.beginTransaction();
            try {
              // The adapter fills the statement through bind above and runs INSERT OR REPLACE.
              FileDownloadDao_Impl.this.__insertionAdapterOfFileDownloadDaoEntity.insert(entity);
              FileDownloadDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              // Ending without setTransactionSuccessful rolls the insert back, so a failed insert
              // leaves the table unchanged.
              FileDownloadDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  public Object findByTime(final String downloadTime, Continuation<? super FileDownloadDaoEntity> __continuation) {
    final String _sql = "SELECT * FROM file_download_table WHERE downloadTime = ?";
    // Takes a pooled query object sized for one argument; the matching release is in finally
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Kotlin callers pass a non-null String. A null from Java binds NULL, and = NULL matches no
    // row in SQL, so the result would be null.
    if (downloadTime == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, downloadTime);
    } 
    // Lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a plain read, run on Room's query dispatcher rather than inside a transaction.
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<FileDownloadDaoEntity>() {
          public FileDownloadDaoEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(FileDownloadDao_Impl.this.__db, _statement, false, null);
            try {
              // Indices are looked up by column name once, so the mapping holds whatever column
              // order SELECT * returns, and a missing column throws rather than filling the wrong
              // field.
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
              final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
              final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
              final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
              final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
              final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
              final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
              final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
              final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTime");
              final FileDownloadDaoEntity _result;
              // Only the first row is mapped. Further rows with the same downloadTime are ignored,
              // and no row gives null.
              if (_cursor.moveToFirst()) {
                final FileDownloadDaoEntity _item;
                final Integer _tmpId;
                // id is nullable in the entity, so a NULL column becomes null instead of 0.
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpFilename = _cursor.isNull(_cursorIndexOfFilename) ? null : _cursor.getString(_cursorIndexOfFilename);
                final String _tmpPath = _cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath);
                // NOT NULL columns are read straight into primitives.
                final int _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
                final long _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmpType = null;
                } else {
                  _tmpType = Integer.valueOf(_cursor.getInt(_cursorIndexOfType));
                } 
                // Any non-zero stored value reads as true, so a stored 1 gives true and 0 gives
                // false.
                final boolean _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                final String _tmpDownloadTime = _cursor.isNull(_cursorIndexOfDownloadTime) ? null : _cursor.getString(_cursorIndexOfDownloadTime);
                // The constructor takes url, filename, downloadTime, type and totalSize; id, path,
                // status, percent, size and isDeleted go in through setters afterwards.
                _item = new FileDownloadDaoEntity(_tmpUrl, _tmpFilename, _tmpDownloadTime, _tmpType, _tmpTotalSize);
                _item.setId(_tmpId);
                _item.setPath(_tmpPath);
                _item.setStatus(_tmpStatus);
                _item.setPercent(_tmpPercent);
                _item.setSize(_tmpSize);
                _item.setDeleted(_tmpIsDeleted);
                _result = _item;
              } else {
                _result = null;
              } 
              return _result;
            } finally {
              // Runs even when mapping throws, so the cursor is always closed and each acquire is
              // matched by one release.
              _cursor.close();
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Bulk rewrite: every row with status 2 gets status 5 and other rows are untouched. For example,
   * statuses 2, 2, 1 become 5, 5, 1.
   */
  public Object updateStatus2To5(Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            // The statement is acquired before the transaction begins and released only after it
            // ends, so no other call reuses it mid-run.
            SupportSQLiteStatement _stmt = FileDownloadDao_Impl.this.__preparedStmtOfUpdateStatus2To5.acquire();
            FileDownloadDao_Impl.this.__db.beginTransaction();
            try {
              // The changed-row count returned here is dropped, so zero matching rows is not an
              // error.
              _stmt.executeUpdateDelete();
              FileDownloadDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              FileDownloadDao_Impl.this.__db.endTransaction();
              FileDownloadDao_Impl.this.__preparedStmtOfUpdateStatus2To5.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Returns the row with the lowest id holding the given status, or null when none has it.
   */
  public Object findFirstByStatus(final int status, Continuation<? super FileDownloadDaoEntity> __continuation) {
    final String _sql = "SELECT * FROM file_download_table WHERE status = ? ORDER BY id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The Int status is bound as a long to the single placeholder.
    _statement.bindLong(1, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<FileDownloadDaoEntity>() {
          public FileDownloadDaoEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(FileDownloadDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
              final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
              final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
              final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
              final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
              final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
              final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
              final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
              final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTime");
              final FileDownloadDaoEntity _result;
              // LIMIT 1 already caps the result, so this branch only chooses between that row and
              // null.
              if (_cursor.moveToFirst()) {
                final FileDownloadDaoEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpFilename = _cursor.isNull(_cursorIndexOfFilename) ? null : _cursor.getString(_cursorIndexOfFilename);
                final String _tmpPath = _cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath);
                final int _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
                final long _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmpType = null;
                } else {
                  _tmpType = Integer.valueOf(_cursor.getInt(_cursorIndexOfType));
                } 
                final boolean _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                final String _tmpDownloadTime = _cursor.isNull(_cursorIndexOfDownloadTime) ? null : _cursor.getString(_cursorIndexOfDownloadTime);
                _item = new FileDownloadDaoEntity(_tmpUrl, _tmpFilename, _tmpDownloadTime, _tmpType, _tmpTotalSize);
                _item.setId(_tmpId);
                _item.setPath(_tmpPath);
                _item.setStatus(_tmpStatus);
                _item.setPercent(_tmpPercent);
                _item.setSize(_tmpSize);
                _item.setDeleted(_tmpIsDeleted);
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
   * Sets one row's status by primary key. An id that matches no row changes nothing and raises no
   * error.
   */
  public Object updateStatus(final int status, final int id, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = FileDownloadDao_Impl.this.__preparedStmtOfUpdateStatus.acquire();
            // Bind order follows the SQL: status fills the first placeholder and id the second, so
            // swapping them would update a different row.
            _stmt.bindLong(1, status);
            _stmt.bindLong(2, id);
            FileDownloadDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              FileDownloadDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              FileDownloadDao_Impl.this.__db.endTransaction();
              FileDownloadDao_Impl.this.__preparedStmtOfUpdateStatus.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Looks up one row by primary key; id is unique, so at most one row can match.
   */
  public Object findById(final int id, Continuation<? super FileDownloadDaoEntity> __continuation) {
    final String _sql = "SELECT * FROM file_download_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<FileDownloadDaoEntity>() {
          public FileDownloadDaoEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(FileDownloadDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
              final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
              final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
              final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
              final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
              final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
              final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
              final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
              final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTime");
              final FileDownloadDaoEntity _result;
              if (_cursor.moveToFirst()) {
                final FileDownloadDaoEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpFilename = _cursor.isNull(_cursorIndexOfFilename) ? null : _cursor.getString(_cursorIndexOfFilename);
                final String _tmpPath = _cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath);
                final int _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
                final long _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmpType = null;
                } else {
                  _tmpType = Integer.valueOf(_cursor.getInt(_cursorIndexOfType));
                } 
                final boolean _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                final String _tmpDownloadTime = _cursor.isNull(_cursorIndexOfDownloadTime) ? null : _cursor.getString(_cursorIndexOfDownloadTime);
                _item = new FileDownloadDaoEntity(_tmpUrl, _tmpFilename, _tmpDownloadTime, _tmpType, _tmpTotalSize);
                _item.setId(_tmpId);
                _item.setPath(_tmpPath);
                _item.setStatus(_tmpStatus);
                _item.setPercent(_tmpPercent);
                _item.setSize(_tmpSize);
                _item.setDeleted(_tmpIsDeleted);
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
   * filename has no unique constraint, so several rows may match. With no ORDER BY, the row mapped
   * is whichever one SQLite returns first.
   */
  public Object findByFileName(final String filename, Continuation<? super FileDownloadDaoEntity> __continuation) {
    final String _sql = "SELECT * FROM file_download_table WHERE filename = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null filename binds NULL, which = matches against no row, so the lookup then yields null.
    if (filename == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, filename);
    } 
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<FileDownloadDaoEntity>() {
          public FileDownloadDaoEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(FileDownloadDao_Impl.this.__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
              final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
              final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
              final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
              final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
              final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
              final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
              final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
              final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
              final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTime");
              final FileDownloadDaoEntity _result;
              if (_cursor.moveToFirst()) {
                final FileDownloadDaoEntity _item;
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                final String _tmpFilename = _cursor.isNull(_cursorIndexOfFilename) ? null : _cursor.getString(_cursorIndexOfFilename);
                final String _tmpPath = _cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath);
                final int _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
                final long _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmpType = null;
                } else {
                  _tmpType = Integer.valueOf(_cursor.getInt(_cursorIndexOfType));
                } 
                final boolean _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                final String _tmpDownloadTime = _cursor.isNull(_cursorIndexOfDownloadTime) ? null : _cursor.getString(_cursorIndexOfDownloadTime);
                _item = new FileDownloadDaoEntity(_tmpUrl, _tmpFilename, _tmpDownloadTime, _tmpType, _tmpTotalSize);
                _item.setId(_tmpId);
                _item.setPath(_tmpPath);
                _item.setStatus(_tmpStatus);
                _item.setPercent(_tmpPercent);
                _item.setSize(_tmpSize);
                _item.setDeleted(_tmpIsDeleted);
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
   * Writes status, percent, size and totalSize for one id in a single UPDATE. For example, id 4
   * with status 3, percent 25, size 512 and totalSize 2048 leaves that row's url, path and other
   * columns as they were.
   */
  public Object updateDownload(final int id, final int status, final int percent, final long size, final long totalSize, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = FileDownloadDao_Impl.this.__preparedStmtOfUpdateDownload.acquire();
            // Binding follows the SQL's placeholder order (status, percent, size, totalSize, id),
            // not the parameter order, in which id comes first.
            _stmt.bindLong(1, status);
            _stmt.bindLong(2, percent);
            _stmt.bindLong(3, size);
            _stmt.bindLong(4, totalSize);
            _stmt.bindLong(5, id);
            FileDownloadDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              FileDownloadDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              // The statement is released after the transaction ends, whether the update committed
              // or rolled back.
              FileDownloadDao_Impl.this.__db.endTransaction();
              FileDownloadDao_Impl.this.__preparedStmtOfUpdateDownload.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Removes every row in one statement. SQLite keeps the AUTOINCREMENT counter in sqlite_sequence,
   * so later inserts continue past the highest id used before.
   */
  public Object delete(Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            // No bind step is needed because this SQL has no placeholders.
            SupportSQLiteStatement _stmt = FileDownloadDao_Impl.this.__preparedStmtOfDelete.acquire();
            FileDownloadDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              FileDownloadDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              FileDownloadDao_Impl.this.__db.endTransaction();
              FileDownloadDao_Impl.this.__preparedStmtOfDelete.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Removes the row with that id if present; a missing id is not an error.
   */
  public Object delete(final int id, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = FileDownloadDao_Impl.this.__preparedStmtOfDelete_1.acquire();
            _stmt.bindLong(1, id);
            FileDownloadDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              FileDownloadDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              FileDownloadDao_Impl.this.__db.endTransaction();
              FileDownloadDao_Impl.this.__preparedStmtOfDelete_1.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * No type converter classes are needed: every entity field is a String, a number or a boolean
   * that SQLite stores directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

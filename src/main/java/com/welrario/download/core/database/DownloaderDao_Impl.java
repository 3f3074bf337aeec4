/*
 * Reads and writes download_table rows through Room on coroutines. Each public method hands a
 * Callable to CoroutinesRoom.execute: writes are flagged to run as transactions, and reads get a
 * cancellation signal. The constructor builds one insert adapter and five shared update or delete
 * statements. Write calls acquire one of these, bind it, run it between begin,
 * setTransactionSuccessful and end, and release it in finally. Read calls bind a pooled
 * RoomSQLiteQuery first, then open a cursor and turn each row into DownloaderData through the
 * single private converter. Single-row reads return null when nothing matches.
 */
package com.welrario.download.core.database;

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

import com.welrario.download.core.model.DownloaderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for download_table, in the style of InstalledApplicationDao_Impl; each row is read by
 * one cursor converter.
 */
public final class DownloaderDao_Impl implements DownloaderDao {
  /**
   * The database that every statement, query and transaction here runs against; the constructor
   * ties each adapter and shared statement to it.
   */
  public final RoomDatabase __db;
  
  /**
   * Writes a whole DownloaderData row. Its SQL is INSERT OR REPLACE, so a row that clashes with an
   * existing one on a unique key replaces that row instead of failing.
   */
  public final EntityInsertionAdapter<DownloaderData> __insertionAdapterOfDownloaderData;
  
  /**
   * Reused statement behind updateDownload. Like the other SharedSQLiteStatement fields, it must
   * be released after each acquire so a later call can reuse it.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateDownload;
  
  public final SharedSQLiteStatement __preparedStmtOfUpdatePath;
  
  /**
   * Used by updateStatus. It is keyed by packageName, so one call changes the status of every row
   * with that package, whatever its url or version.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateStatus;
  
  /**
   * Used by delete. It removes every row with the given packageName, not just one.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;
  
  /**
   * Takes no arguments, because its SQL fixes both the old status 6 and the new status 3.
   */
  public final SharedSQLiteStatement __preparedStmtOfResetInstallingAppToDownloadSuccess;
  
  public DownloaderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order here sets parameter positions 1 to 13, and bind must follow it exactly.
    // Adding a column means changing both the column list and every bind position after it.
    this.__insertionAdapterOfDownloaderData = new EntityInsertionAdapter<DownloaderData>(__db) {
        public String createQuery() {
          return "INSERT OR REPLACE INTO `download_table` (`id`,`url`,`path`,`filename`,`status`,`percent`,`size`,`totalSize`,`type`,`packageName`,`appName`,`appVersion`,`downloadTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, DownloaderData value) {
          // Nullable fields branch to bindNull so a null value is stored as SQL NULL. A non-null
          // id is widened from its int value to a long for bindLong.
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
          if (value.getPath() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, value.getPath());
          } 
          if (value.getFilename() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, value.getFilename());
          } 
          // status, percent, size and totalSize are bound as plain numbers with no null branch.
          stmt.bindLong(5, value.getStatus());
          stmt.bindLong(6, value.getPercent());
          stmt.bindLong(7, value.getSize());
          stmt.bindLong(8, value.getTotalSize());
          if (value.getType() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindLong(9, value.getType().intValue());
          } 
          if (value.getPackageName() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, value.getPackageName());
          } 
          if (value.getAppName() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, value.getAppName());
          } 
          if (value.getAppVersion() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, value.getAppVersion());
          } 
          // downloadTime is bound with bindString and no null branch, unlike the other string
          // columns.
          stmt.bindString(13, value.getDownloadTime());
        }
      };
    // The SET values take positions 1 to 4 and url takes position 5, matching the bind order in
    // updateDownload.
    this.__preparedStmtOfUpdateDownload = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "update download_table set status = ?, percent = ?, size = ?, totalSize = ? where url = ?";
        }
      };
    this.__preparedStmtOfUpdatePath = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "update download_table set path = ? where url = ?";
        }
      };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "update download_table set status = ? where packageName = ?";
        }
      };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "delete from download_table where packageName = ?";
        }
      };
    this.__preparedStmtOfResetInstallingAppToDownloadSuccess = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "update download_table set status = 3 where status = 6";
        }
      };
  }
  
  /**
   * Inserts or replaces one row inside a transaction. The true flag has CoroutinesRoom run the
   * Callable as a write, and the returned Object is the suspend result for the given continuation.
   */
  public Object insertNewDownload(final DownloaderData item, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
            // rolls the insert back; on success, endTransaction commits it.
            DownloaderDao_Impl.this.__db.beginTransaction();
            try {
              DownloaderDao_Impl.this.__insertionAdapterOfDownloaderData.insert(item);
              DownloaderDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              DownloaderDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Sets status, percent, size and totalSize on every row whose url equals the argument. No row
   * changes when none matches, and a null url binds NULL, which the url = ? test never matches.
   */
  public Object updateDownload(final String url, final int status, final int percent, final long size, final long totalSize, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            // The shared statement is acquired and bound outside the transaction. It is released
            // in finally after endTransaction, so it goes back even when the update throws.
            final SupportSQLiteStatement _stmt = DownloaderDao_Impl.this.__preparedStmtOfUpdateDownload.acquire();
            _stmt.bindLong(1, status);
            _stmt.bindLong(2, percent);
            _stmt.bindLong(3, size);
            _stmt.bindLong(4, totalSize);
            if (url == null) {
              _stmt.bindNull(5);
            } else {
              _stmt.bindString(5, url);
            } 
            DownloaderDao_Impl.this.__db.beginTransaction();
            try {
              // The count of changed rows is dropped, so callers cannot tell whether any row
              // matched.
              _stmt.executeUpdateDelete();
              DownloaderDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              DownloaderDao_Impl.this.__db.endTransaction();
              DownloaderDao_Impl.this.__preparedStmtOfUpdateDownload.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Sets path on the rows with the given url. A null path is stored as SQL NULL, while a null url
   * matches no row.
   */
  public Object updatePath(final String url, final String path, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            final SupportSQLiteStatement _stmt = DownloaderDao_Impl.this.__preparedStmtOfUpdatePath.acquire();
            if (path == null) {
              _stmt.bindNull(1);
            } else {
              _stmt.bindString(1, path);
            } 
            if (url == null) {
              _stmt.bindNull(2);
            } else {
              _stmt.bindString(2, url);
            } 
            DownloaderDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              DownloaderDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              DownloaderDao_Impl.this.__db.endTransaction();
              DownloaderDao_Impl.this.__preparedStmtOfUpdatePath.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Sets one status on every row of a package. For example, updateStatus(7, p) with two rows for p
   * under different versions changes both rows.
   */
  public Object updateStatus(final int status, final String packageName, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            final SupportSQLiteStatement _stmt = DownloaderDao_Impl.this.__preparedStmtOfUpdateStatus.acquire();
            _stmt.bindLong(1, status);
            if (packageName == null) {
              _stmt.bindNull(2);
            } else {
              _stmt.bindString(2, packageName);
            } 
            DownloaderDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              DownloaderDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              DownloaderDao_Impl.this.__db.endTransaction();
              DownloaderDao_Impl.this.__preparedStmtOfUpdateStatus.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Removes all rows with the given packageName in one statement; a null name deletes nothing.
   */
  public Object delete(final String packageName, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            final SupportSQLiteStatement _stmt = DownloaderDao_Impl.this.__preparedStmtOfDelete.acquire();
            if (packageName == null) {
              _stmt.bindNull(1);
            } else {
              _stmt.bindString(1, packageName);
            } 
            DownloaderDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              DownloaderDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              DownloaderDao_Impl.this.__db.endTransaction();
              DownloaderDao_Impl.this.__preparedStmtOfDelete.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Moves every row whose status is 6 to status 3 in one statement and leaves all other statuses
   * alone. With no such rows it changes nothing.
   */
  public Object resetInstallingAppToDownloadSuccess(Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            final SupportSQLiteStatement _stmt = DownloaderDao_Impl.this.__preparedStmtOfResetInstallingAppToDownloadSuccess.acquire();
            DownloaderDao_Impl.this.__db.beginTransaction();
            try {
              _stmt.executeUpdateDelete();
              DownloaderDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              DownloaderDao_Impl.this.__db.endTransaction();
              DownloaderDao_Impl.this.__preparedStmtOfResetInstallingAppToDownloadSuccess.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Returns the first row whose url matches, or null when none does. With several matches, which
   * one comes first is left to SQLite, since the query has no ORDER BY.
   */
  public Object getDownloadByUrl(final String url, Continuation<? super DownloaderData> __continuation) {
    final String _sql = "select * from download_table where url = ?";
    // A pooled query with one argument slot. It is bound here before the coroutine starts and
    // released in the Callable's finally after the cursor closes, so it must not be used after
    // that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    } 
    // CoroutinesRoom.execute cancels this signal when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks the call as a read, so the Callable is not wrapped in a transaction.
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<DownloaderData>() {
          public DownloaderData call() throws Exception {
            final Cursor _cursor = DBUtil.query(DownloaderDao_Impl.this.__db, _statement, false, null);
            try {
              // moveToFirst is false on an empty result, which turns into a null return rather
              // than an exception.
              return _cursor.moveToFirst() ? __entityCursorConverter_comWelrarioDownloadCoreModelDownloaderData(_cursor) : null;
            } finally {
              _cursor.close();
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Looks up a row by package and version together. A null for either argument binds NULL, which
   * fails the match and returns null.
   */
  public Object getDownloaderData(final String packageName, final String appVersion, Continuation<? super DownloaderData> __continuation) {
    final String _sql = "select * from download_table where packageName = ? and appVersion = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (packageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, packageName);
    } 
    if (appVersion == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, appVersion);
    } 
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<DownloaderData>() {
          public DownloaderData call() throws Exception {
            final Cursor _cursor = DBUtil.query(DownloaderDao_Impl.this.__db, _statement, false, null);
            try {
              return _cursor.moveToFirst() ? __entityCursorConverter_comWelrarioDownloadCoreModelDownloaderData(_cursor) : null;
            } finally {
              _cursor.close();
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Returns one row for the package, or null. With several versions stored, the SQL does not fix
   * which row limit 1 keeps.
   */
  public Object getDownloaderData(final String packageName, Continuation<? super DownloaderData> __continuation) {
    final String _sql = "select * from download_table where packageName = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (packageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, packageName);
    } 
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<DownloaderData>() {
          public DownloaderData call() throws Exception {
            final Cursor _cursor = DBUtil.query(DownloaderDao_Impl.this.__db, _statement, false, null);
            try {
              return _cursor.moveToFirst() ? __entityCursorConverter_comWelrarioDownloadCoreModelDownloaderData(_cursor) : null;
            } finally {
              _cursor.close();
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Returns every row of the table in cursor order; an empty table gives an empty list, never
   * null.
   */
  public Object getAllDownloaderData(Continuation<? super List<DownloaderData>> __continuation) {
    final String _sql = "select * from download_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<DownloaderData>>() {
          public List<DownloaderData> call() throws Exception {
            final Cursor _cursor = DBUtil.query(DownloaderDao_Impl.this.__db, _statement, false, null);
            try {
              // The list is sized from getCount, so it holds all rows without growing.
              final List<DownloaderData> _result = new ArrayList<DownloaderData>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_comWelrarioDownloadCoreModelDownloaderData(_cursor));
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
   * Picks the row with the given status and the smallest downloadTime. For two rows with status 1
   * and downloadTime values t1 < t2, getNextDownloadTask(1) returns the t1 row. Returns null when
   * no row has that status.
   */
  public Object getNextDownloadTask(final int status, Continuation<? super DownloaderData> __continuation) {
    final String _sql = "select * from download_table where status = ? order by downloadTime limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<DownloaderData>() {
          public DownloaderData call() throws Exception {
            final Cursor _cursor = DBUtil.query(DownloaderDao_Impl.this.__db, _statement, false, null);
            try {
              return _cursor.moveToFirst() ? __entityCursorConverter_comWelrarioDownloadCoreModelDownloaderData(_cursor) : null;
            } finally {
              _cursor.close();
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Returns all rows with status exactly 7; the value is fixed in the SQL, not taken from an
   * argument.
   */
  public Object queryInstalledApplications(Continuation<? super List<DownloaderData>> __continuation) {
    final String _sql = "select * from download_table where status = 7";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<DownloaderData>>() {
          public List<DownloaderData> call() throws Exception {
            final Cursor _cursor = DBUtil.query(DownloaderDao_Impl.this.__db, _statement, false, null);
            try {
              final List<DownloaderData> _result = new ArrayList<DownloaderData>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_comWelrarioDownloadCoreModelDownloaderData(_cursor));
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
   * Returns all rows with status 3, which also includes the rows that
   * resetInstallingAppToDownloadSuccess moves out of status 6.
   */
  public Object queryDownloadedApplications(Continuation<? super List<DownloaderData>> __continuation) {
    final String _sql = "select * from download_table where status = 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<DownloaderData>>() {
          public List<DownloaderData> call() throws Exception {
            final Cursor _cursor = DBUtil.query(DownloaderDao_Impl.this.__db, _statement, false, null);
            try {
              final List<DownloaderData> _result = new ArrayList<DownloaderData>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_comWelrarioDownloadCoreModelDownloaderData(_cursor));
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
   * Returns rows whose status is 2, 5 or 7 in one query; rows with any other status, such as 3 or
   * 6, are left out.
   */
  public Object getTask2or5or7(Continuation<? super List<DownloaderData>> __continuation) {
    final String _sql = "select * from download_table where status in (2, 5, 7)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<DownloaderData>>() {
          public List<DownloaderData> call() throws Exception {
            final Cursor _cursor = DBUtil.query(DownloaderDao_Impl.this.__db, _statement, false, null);
            try {
              final List<DownloaderData> _result = new ArrayList<DownloaderData>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_comWelrarioDownloadCoreModelDownloaderData(_cursor));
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
   * Returns no type-converter classes, because every column maps to an int, long, Integer or
   * String that Room binds directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
  
  /**
   * Builds one DownloaderData from the cursor's current row, so callers must first move the cursor
   * onto a row. Column indexes are looked up by name on every call, and a missing column throws
   * rather than reading the wrong field.
   */
  private static DownloaderData __entityCursorConverter_comWelrarioDownloadCoreModelDownloaderData(Cursor cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "url");
    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(cursor, "path");
    final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(cursor, "filename");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
    final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(cursor, "percent");
    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(cursor, "size");
    final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(cursor, "totalSize");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "packageName");
    final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(cursor, "appName");
    final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(cursor, "appVersion");
    final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(cursor, "downloadTime");
    // Nullable columns go through isNull first, so SQL NULL becomes a Java null.
    final Integer _tmpId = cursor.isNull(_cursorIndexOfId) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfId));
    final String _tmpUrl = cursor.isNull(_cursorIndexOfUrl) ? null : cursor.getString(_cursorIndexOfUrl);
    final String _tmpPath = cursor.isNull(_cursorIndexOfPath) ? null : cursor.getString(_cursorIndexOfPath);
    final String _tmpFilename = cursor.isNull(_cursorIndexOfFilename) ? null : cursor.getString(_cursorIndexOfFilename);
    // status, percent, size and totalSize are read with no isNull check, matching how the insert
    // adapter always binds them as numbers.
    final int _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
    final int _tmpPercent = cursor.getInt(_cursorIndexOfPercent);
    final long _tmpSize = cursor.getLong(_cursorIndexOfSize);
    final long _tmpTotalSize = cursor.getLong(_cursorIndexOfTotalSize);
    final Integer _tmpType = cursor.isNull(_cursorIndexOfType) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfType));
    final String _tmpPackageName = cursor.isNull(_cursorIndexOfPackageName) ? null : cursor.getString(_cursorIndexOfPackageName);
    final String _tmpAppName = cursor.isNull(_cursorIndexOfAppName) ? null : cursor.getString(_cursorIndexOfAppName);
    final String _tmpAppVersion = cursor.isNull(_cursorIndexOfAppVersion) ? null : cursor.getString(_cursorIndexOfAppVersion);
    // downloadTime is read with getString and no isNull check, like its bind in the insert
    // adapter.
    final String _tmpDownloadTime = cursor.getString(_cursorIndexOfDownloadTime);
    // The arguments go in the same order as the insert adapter's 13 columns.
    return new DownloaderData(_tmpId, _tmpUrl, _tmpPath, _tmpFilename, _tmpStatus, _tmpPercent, _tmpSize, _tmpTotalSize, _tmpType, _tmpPackageName, _tmpAppName, _tmpAppVersion, _tmpDownloadTime);
  }
}

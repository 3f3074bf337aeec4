/*
 * Reads and writes the installed-application table through Room for Kotlin coroutines. Each public
 * method returns the result of CoroutinesRoom.execute, which runs the given Callable and resumes
 * the suspended caller with its value. Inserts go through an insertion adapter that binds an
 * entity's three fields by position, and deletion reuses one shared compiled statement. The two
 * queries turn each cursor row back into an InstalledApplicationEntity, keep SQL nulls as nulls,
 * and release their cursor and query in finally.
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

import com.welrario.download.core.model.InstalledApplicationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class InstalledApplicationDao_Impl implements InstalledApplicationDao {
  /**
   * Shared with the insertion adapter and the delete statement, which both compile against this
   * database.
   */
  public final RoomDatabase __db;
  
  public final EntityInsertionAdapter<InstalledApplicationEntity> __insertionAdapterOfInstalledApplicationEntity;
  
  public final SharedSQLiteStatement __preparedStmtOfDelete;
  
  public InstalledApplicationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE works with the unique index on packageName. Inserting a package that is
    // already stored removes the old row and writes the new one, and a null id lets SQLite assign
    // the row id.
    this.__insertionAdapterOfInstalledApplicationEntity = new EntityInsertionAdapter<InstalledApplicationEntity>(__db) {
        public String createQuery() {
          return "INSERT OR REPLACE INTO `installed_application_table` (`id`,`packageName`,`appVersion`) VALUES (?,?,?)";
        }
        
        // Parameters are 1-based and follow the column order in the query: id, packageName,
        // appVersion.
        public void bind(SupportSQLiteStatement stmt, InstalledApplicationEntity value) {
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          } 
          if (value.getPackageName() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getPackageName());
          } 
          if (value.getAppVersion() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, value.getAppVersion());
          } 
        }
      };
    // One compiled statement is reused across calls, so every acquire must be paired with a
    // release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
        public String createQuery() {
          return "delete from installed_application_table";
        }
      };
  }
  
  /**
   * The whole array is inserted inside one transaction. If any row fails, setTransactionSuccessful
   * is never reached and endTransaction rolls back every row of this call; an empty array writes
   * nothing.
   */
  public Object insert(final InstalledApplicationEntity[] item, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            InstalledApplicationDao_Impl.this.__db.beginTransaction();
            try {
              InstalledApplicationDao_Impl.this.__insertionAdapterOfInstalledApplicationEntity.insert(item);
              InstalledApplicationDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              InstalledApplicationDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  public Object delete(Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            // Acquired before the transaction and released in finally after it ends, so the shared
            // statement becomes available again even when the delete throws.
            SupportSQLiteStatement _stmt = InstalledApplicationDao_Impl.this.__preparedStmtOfDelete.acquire();
            InstalledApplicationDao_Impl.this.__db.beginTransaction();
            try {
              // There is no WHERE clause, so every row in the table is removed.
              _stmt.executeUpdateDelete();
              InstalledApplicationDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              InstalledApplicationDao_Impl.this.__db.endTransaction();
              InstalledApplicationDao_Impl.this.__preparedStmtOfDelete.release(_stmt);
            } 
          }
        }, __continuation);
  }
  
  /**
   * Returns every row, or an empty list for an empty table. The cancellation signal lets a
   * cancelled coroutine abort the running query.
   */
  public Object queryInstalledApplications(Continuation<? super List<InstalledApplicationEntity>> __continuation) {
    String _sql = "select * from installed_application_table ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<InstalledApplicationEntity>>() {
          public List<InstalledApplicationEntity> call() throws Exception {
            Cursor _cursor = DBUtil.query(InstalledApplicationDao_Impl.this.__db, _statement, false, null);
            try {
              int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
              int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
              // Sized from the row count so the list does not grow while it fills.
              List<InstalledApplicationEntity> _result = new ArrayList<InstalledApplicationEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                Integer _tmpId;
                // Checked before getInt, which would read a SQL null as 0 and turn a missing id
                // into an ordinary number.
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                String _tmpPackageName = _cursor.isNull(_cursorIndexOfPackageName) ? null : _cursor.getString(_cursorIndexOfPackageName);
                String _tmpAppVersion = _cursor.isNull(_cursorIndexOfAppVersion) ? null : _cursor.getString(_cursorIndexOfAppVersion);
                InstalledApplicationEntity _item = new InstalledApplicationEntity(_tmpId, _tmpPackageName, _tmpAppVersion);
                _result.add(_item);
              } 
              return _result;
            } finally {
              _cursor.close();
              // Released only after the cursor is closed, which hands the query object back to
              // Room for reuse.
              _statement.release();
            } 
          }
        }, __continuation);
  }
  
  /**
   * A null argument is bound as SQL NULL, and packageName=NULL is never true, so null for either
   * argument yields an empty list. With both set, for example ("a.b", "1.0"), the unique
   * packageName index allows at most one row in the result.
   */
  public Object queryInstalledApplication(final String packageName, final String appVersion, Continuation<? super List<InstalledApplicationEntity>> __continuation) {
    String _sql = "select * from installed_application_table where packageName=? and appVersion=?";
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
    CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<InstalledApplicationEntity>>() {
          public List<InstalledApplicationEntity> call() throws Exception {
            Cursor _cursor = DBUtil.query(InstalledApplicationDao_Impl.this.__db, _statement, false, null);
            try {
              int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
              int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
              List<InstalledApplicationEntity> _result = new ArrayList<InstalledApplicationEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpId = null;
                } else {
                  _tmpId = Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                } 
                String _tmpPackageName = _cursor.isNull(_cursorIndexOfPackageName) ? null : _cursor.getString(_cursorIndexOfPackageName);
                String _tmpAppVersion = _cursor.isNull(_cursorIndexOfAppVersion) ? null : _cursor.getString(_cursorIndexOfAppVersion);
                InstalledApplicationEntity _item = new InstalledApplicationEntity(_tmpId, _tmpPackageName, _tmpAppVersion);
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
   * No type converters are needed, since every column maps to an Integer or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

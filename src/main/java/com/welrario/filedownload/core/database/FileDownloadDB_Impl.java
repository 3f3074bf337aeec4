/*
 * Implements FileDownloadDB for Room. createOpenHelper builds the SQLite helper whose delegate
 * creates, validates and drops file_download_table, and createInvalidationTracker names the one
 * table to watch. downloaderDao hands out a single lazily made FileDownloadDao_Impl. On each open
 * Room checks the stored identity hash and the live table layout against what this class expects.
 * Callbacks registered on the database hear create, open and destructive-migration events.
 */
package com.welrario.filedownload.core.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;


import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room schema version 1 of file_download.db: the file downloads.
 */
public final class FileDownloadDB_Impl extends FileDownloadDB {
  /**
   * Volatile, so the unlocked fast-path read in downloaderDao sees a DAO that another thread has
   * fully published.
   */
  public volatile FileDownloadDao _fileDownloadDao;
  
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version the file is created at or upgraded to.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
          public void createAllTables(SupportSQLiteDatabase _db) {
            // id is a nullable AUTOINCREMENT primary key, so an insert with a null id gets the
            // next unused id. status, percent, size, totalSize, isDeleted and downloadTime are NOT
            // NULL.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `file_download_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `filename` TEXT, `path` TEXT, `status` INTEGER NOT NULL, `percent` INTEGER NOT NULL, `size` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `type` INTEGER, `isDeleted` INTEGER NOT NULL, `downloadTime` TEXT NOT NULL)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The identity hash written here is compared on every open with the one this class
            // carries, to tell whether the file matches this schema.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '78e55bb9b07b1b89cf4845c79dc0ae47')");
          }
          
          // Room calls this when it rebuilds the file instead of migrating it; registered
          // callbacks are told only after the table is gone.
          public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `file_download_table`");
            if (FileDownloadDB_Impl.this.mCallbacks != null) {
              int _size = FileDownloadDB_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                FileDownloadDB_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db); 
            } 
          }
          
          public void onCreate(SupportSQLiteDatabase _db) {
            if (FileDownloadDB_Impl.this.mCallbacks != null) {
              int _size = FileDownloadDB_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                FileDownloadDB_Impl.this.mCallbacks.get(_i).onCreate(_db); 
            } 
          }
          
          // Records the open database and starts invalidation tracking on it before any registered
          // callback sees the open.
          public void onOpen(SupportSQLiteDatabase _db) {
            FileDownloadDB_Impl.this.mDatabase = _db;
            FileDownloadDB_Impl.this.internalInitInvalidationTracker(_db);
            if (FileDownloadDB_Impl.this.mCallbacks != null) {
              int _size = FileDownloadDB_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                FileDownloadDB_Impl.this.mCallbacks.get(_i).onOpen(_db); 
            } 
          }
          
          // Removes FTS sync triggers before a migration runs; this schema creates no FTS tables.
          public void onPreMigrate(SupportSQLiteDatabase _db) {
            DBUtil.dropFtsSyncTriggers(_db);
          }
          
          public void onPostMigrate(SupportSQLiteDatabase _db) {}
          
          // Rebuilds the expected layout column by column and compares it with what TableInfo.read
          // finds in the file. The third Column argument is the NOT NULL flag and the fourth the
          // primary-key position, so id is position 1 and nullable. status, percent, size,
          // totalSize, isDeleted and downloadTime must be NOT NULL, matching the CREATE statement.
          public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsFileDownloadTable = new HashMap<String, TableInfo.Column>(11);
            _columnsFileDownloadTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsFileDownloadTable.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
            _columnsFileDownloadTable.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, 1));
            _columnsFileDownloadTable.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
            _columnsFileDownloadTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
            _columnsFileDownloadTable.put("percent", new TableInfo.Column("percent", "INTEGER", true, 0, null, 1));
            _columnsFileDownloadTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
            _columnsFileDownloadTable.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, 1));
            _columnsFileDownloadTable.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
            _columnsFileDownloadTable.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, 1));
            _columnsFileDownloadTable.put("downloadTime", new TableInfo.Column("downloadTime", "TEXT", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysFileDownloadTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesFileDownloadTable = new HashSet<TableInfo.Index>(0);
            TableInfo _infoFileDownloadTable = new TableInfo("file_download_table", _columnsFileDownloadTable, _foreignKeysFileDownloadTable, _indicesFileDownloadTable);
            TableInfo _existingFileDownloadTable = TableInfo.read(_db, "file_download_table");
            // Any difference, such as a column added by hand, fails validation with a message
            // listing both the expected and the found layouts.
            if (!_infoFileDownloadTable.equals(_existingFileDownloadTable))
              return new RoomOpenHelper.ValidationResult(false, "file_download_table(com.welrario.filedownload.core.model.FileDownloadDaoEntity).\n Expected:\n" + _infoFileDownloadTable + "\n" + " Found:\n" + _existingFileDownloadTable); 
            return new RoomOpenHelper.ValidationResult(true, null);
          }
        }, "78e55bb9b07b1b89cf4845c79dc0ae47", "1a12ad0691488144d14142dc87015154");
    // The configuration's helper factory creates the real SQLite open helper under the configured
    // file name, wired to this callback.
    SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
  
  /**
   * Only file_download_table is tracked, with no views or shadow tables, so observers of it are
   * notified after writes to that table.
   */
  public InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker((RoomDatabase)this, _shadowTablesMap, _viewTables, new String[] { "file_download_table" });
  }
  
  /**
   * Must not run on the main thread. Every row is deleted inside a transaction. Afterwards a full
   * WAL checkpoint runs, and VACUUM shrinks the file when no outer transaction is still open,
   * since SQLite cannot vacuum inside one.
   */
  public void clearAllTables() {
    super.assertNotMainThread();
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `file_download_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction())
        _db.execSQL("VACUUM"); 
    } 
  }
  
  /**
   * The DAO needs no type converters, so its entry maps to an empty list.
   */
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FileDownloadDao.class, FileDownloadDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
  
  /**
   * There are no auto-migrations at version 1, so both the spec set here and the migration list
   * below are empty.
   */
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
  
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }
  
  /**
   * Same double-checked pattern as getAppDatabase: an unlocked return once the DAO exists, and
   * otherwise the lock ensures one FileDownloadDao_Impl per database.
   */
  public FileDownloadDao downloaderDao() {
    FileDownloadDao _result;
    if (this._fileDownloadDao != null)
      return this._fileDownloadDao; 
    synchronized (this) {
      if (this._fileDownloadDao == null)
        this._fileDownloadDao = new FileDownloadDao_Impl(this); 
      _result = this._fileDownloadDao;
    } 
    return _result;
  }
}

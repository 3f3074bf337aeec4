/*
 * Opens and checks a Room SQLite database with two tables, one for downloads and one for installed
 * applications. createOpenHelper wraps a delegate that creates both tables, their unique indices
 * and Room's master table. The delegate also checks an existing file against the expected column
 * and index layout, and passes create, open and destructive-migration events to the registered
 * callbacks. The invalidation tracker watches both tables so observers learn of writes. Each DAO
 * is built on first request and then reused, and clearAllTables empties both tables in one
 * transaction before compacting the file.
 */
package com.welrario.download.core.database;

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
 * Room schema version 2 with two tables; any change to the column set must be matched by
 * onValidateSchema and the identity hash, or opening fails.
 */
public final class DownloaderDatabase_Impl extends DownloaderDatabase {
  /**
   * Volatile so that the unlocked null check in downloaderDao sees a fully built DAO published by
   * another thread.
   */
  public volatile DownloaderDao _downloaderDao;
  
  public volatile InstalledApplicationDao _installedApplicationDao;
  
  /**
   * Room calls this while building the database; the file name and the SQLite helper factory both
   * come from the passed configuration.
   */
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The declared version 2 is passed to the delegate; raising it needs a migration, and the
    // auto-migration list is empty.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
          public void createAllTables(SupportSQLiteDatabase _db) {
            // id is a nullable INTEGER PRIMARY KEY, so SQLite assigns a row id when an insert
            // binds null. status, percent, size, totalSize and downloadTime are NOT NULL and
            // reject null.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `download_table` (`id` INTEGER, `url` TEXT, `path` TEXT, `filename` TEXT, `status` INTEGER NOT NULL, `percent` INTEGER NOT NULL, `size` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `type` INTEGER, `packageName` TEXT, `appName` TEXT, `appVersion` TEXT, `downloadTime` TEXT NOT NULL, PRIMARY KEY(`id`))");
            // The index is unique on the package and version pair, so a second row with the same
            // pair conflicts. Rows with a null in either column never conflict, because SQLite
            // treats nulls as distinct in unique indices.
            _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_download_table_packageName_appVersion` ON `download_table` (`packageName`, `appVersion`)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `installed_application_table` (`id` INTEGER, `packageName` TEXT, `appVersion` TEXT, PRIMARY KEY(`id`))");
            // Allows at most one row per package name in the installed table.
            _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_installed_application_table_packageName` ON `installed_application_table` (`packageName`)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The stored hash must equal the first hash passed to RoomOpenHelper below; Room
            // compares the two when the file is opened.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b1eb63ae0492b1380ff3152e504425f0')");
          }
          
          // Runs when Room falls back to a destructive migration. The tables are dropped before
          // the callbacks are told, and the master table is left in place.
          public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `download_table`");
            _db.execSQL("DROP TABLE IF EXISTS `installed_application_table`");
            if (DownloaderDatabase_Impl.this.mCallbacks != null) {
              int _size = DownloaderDatabase_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                DownloaderDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db); 
            } 
          }
          
          public void onCreate(SupportSQLiteDatabase _db) {
            if (DownloaderDatabase_Impl.this.mCallbacks != null) {
              int _size = DownloaderDatabase_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                DownloaderDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db); 
            } 
          }
          
          // The database handle and the invalidation tracker are set up before the callbacks run,
          // so a callback can already query or observe tables.
          public void onOpen(SupportSQLiteDatabase _db) {
            DownloaderDatabase_Impl.this.mDatabase = _db;
            DownloaderDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (DownloaderDatabase_Impl.this.mCallbacks != null) {
              int _size = DownloaderDatabase_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                DownloaderDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db); 
            } 
          }
          
          public void onPreMigrate(SupportSQLiteDatabase _db) {
            DBUtil.dropFtsSyncTriggers(_db);
          }
          
          public void onPostMigrate(SupportSQLiteDatabase _db) {}
          
          // Builds the expected layout of each table and compares it with what TableInfo.read
          // finds in the file. download_table is checked first, and the first mismatch returns a
          // failure carrying both descriptions, which stops the open.
          public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsDownloadTable = new HashMap<String, TableInfo.Column>(13);
            // After the name and type come the NOT NULL flag and the column's 1-based position in
            // the primary key, where 0 means not part of it; only id has position 1.
            _columnsDownloadTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsDownloadTable.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
            _columnsDownloadTable.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
            _columnsDownloadTable.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, 1));
            // These true flags must mirror the NOT NULL columns in the CREATE TABLE statement
            // above, or validation fails even on a freshly created file.
            _columnsDownloadTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
            _columnsDownloadTable.put("percent", new TableInfo.Column("percent", "INTEGER", true, 0, null, 1));
            _columnsDownloadTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
            _columnsDownloadTable.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, 1));
            _columnsDownloadTable.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
            _columnsDownloadTable.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, 1));
            _columnsDownloadTable.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, 1));
            _columnsDownloadTable.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0, null, 1));
            _columnsDownloadTable.put("downloadTime", new TableInfo.Column("downloadTime", "TEXT", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysDownloadTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesDownloadTable = new HashSet<TableInfo.Index>(1);
            // The index name, uniqueness, column order and ASC orders must match the CREATE INDEX
            // statement exactly.
            _indicesDownloadTable.add(new TableInfo.Index("index_download_table_packageName_appVersion", true, Arrays.asList(new String[] { "packageName", "appVersion" }), Arrays.asList(new String[] { "ASC", "ASC" })));
            TableInfo _infoDownloadTable = new TableInfo("download_table", _columnsDownloadTable, _foreignKeysDownloadTable, _indicesDownloadTable);
            TableInfo _existingDownloadTable = TableInfo.read(_db, "download_table");
            if (!_infoDownloadTable.equals(_existingDownloadTable))
              return new RoomOpenHelper.ValidationResult(false, "download_table(com.welrario.download.core.model.DownloaderData).\n Expected:\n" + _infoDownloadTable + "\n" + " Found:\n" + _existingDownloadTable); 
            HashMap<String, TableInfo.Column> _columnsInstalledApplicationTable = new HashMap<String, TableInfo.Column>(3);
            _columnsInstalledApplicationTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsInstalledApplicationTable.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, 1));
            _columnsInstalledApplicationTable.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysInstalledApplicationTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesInstalledApplicationTable = new HashSet<TableInfo.Index>(1);
            _indicesInstalledApplicationTable.add(new TableInfo.Index("index_installed_application_table_packageName", true, Arrays.asList(new String[] { "packageName" }), Arrays.asList(new String[] { "ASC" })));
            TableInfo _infoInstalledApplicationTable = new TableInfo("installed_application_table", _columnsInstalledApplicationTable, _foreignKeysInstalledApplicationTable, _indicesInstalledApplicationTable);
            TableInfo _existingInstalledApplicationTable = TableInfo.read(_db, "installed_application_table");
            if (!_infoInstalledApplicationTable.equals(_existingInstalledApplicationTable))
              return new RoomOpenHelper.ValidationResult(false, "installed_application_table(com.welrario.download.core.model.InstalledApplicationEntity).\n Expected:\n" + _infoInstalledApplicationTable + "\n" + " Found:\n" + _existingInstalledApplicationTable); 
            return new RoomOpenHelper.ValidationResult(true, null);
          }
        }, "b1eb63ae0492b1380ff3152e504425f0", "bdb76a56e5d1d2d44a87ca8a63b30b58");
    SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
  
  /**
   * Only the two real tables are tracked by name, with no shadow tables or views.
   */
  public InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker((RoomDatabase)this, _shadowTablesMap, _viewTables, new String[] { "download_table", "installed_application_table" });
  }
  
  /**
   * Must not run on the main thread, or assertNotMainThread throws.
   */
  public void clearAllTables() {
    super.assertNotMainThread();
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `download_table`");
      _db.execSQL("DELETE FROM `installed_application_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, even if a delete failed. VACUUM is skipped while
      // an outer transaction is still open, because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction())
        _db.execSQL("VACUUM"); 
    } 
  }
  
  /**
   * Lists the converter classes each DAO needs, so Room can check that they were supplied when the
   * database was built.
   */
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DownloaderDao.class, DownloaderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InstalledApplicationDao.class, InstalledApplicationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
  
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
  
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }
  
  /**
   * Uses double-checked lazy creation. The first caller builds the DAO under the database's own
   * lock, and every later call returns the same instance without locking.
   */
  public DownloaderDao downloaderDao() {
    DownloaderDao _result;
    if (this._downloaderDao != null)
      return this._downloaderDao; 
    synchronized (this) {
      if (this._downloaderDao == null)
        this._downloaderDao = new DownloaderDao_Impl(this); 
      _result = this._downloaderDao;
    } 
    return _result;
  }
  
  /**
   * Uses the same lazy, shared creation as downloaderDao, for the installed-application DAO.
   */
  public InstalledApplicationDao installedApplicationDao() {
    InstalledApplicationDao _result;
    if (this._installedApplicationDao != null)
      return this._installedApplicationDao; 
    synchronized (this) {
      if (this._installedApplicationDao == null)
        this._installedApplicationDao = new InstalledApplicationDao_Impl(this); 
      _result = this._installedApplicationDao;
    } 
    return _result;
  }
}

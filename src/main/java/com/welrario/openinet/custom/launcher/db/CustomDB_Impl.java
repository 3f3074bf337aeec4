/*
 * Room's concrete database for custom.db. createOpenHelper hands Room a delegate that creates,
 * drops and validates custom_table and forwards open, create and destructive-migration events to
 * the registered callbacks. createInvalidationTracker watches that same table. clearAllTables
 * empties it and compacts the file, and getCustomDao lazily makes one CustomDao_Impl that every
 * caller shares.
 */
package com.welrario.openinet.custom.launcher.db;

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
 * Room schema version 1 of custom.db: the launcher's recommendations.
 */
public final class CustomDB_Impl extends CustomDB {
  /**
   * Volatile for the lock-free first read in getCustomDao.
   */
  public volatile CustomDao _customDao;
  
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is schema version 1. The first string is the identity hash, which must equal the
    // one stored by createAllTables; the second is the legacy hash that Room also accepts.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
          public void createAllTables(SupportSQLiteDatabase _db) {
            // A null id makes SQLite pick the next AUTOINCREMENT value; data is NOT NULL because
            // the entity's data field is non-null.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `data` TEXT NOT NULL)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Records the identity hash so a later open can compare it with the one passed to
            // RoomOpenHelper.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '394d6488497aea81eae3345f21bf2238')");
          }
          
          public void dropAllTables(SupportSQLiteDatabase _db) {
            // Runs on a destructive migration: the table goes first, then each registered callback
            // is told.
            _db.execSQL("DROP TABLE IF EXISTS `custom_table`");
            if (CustomDB_Impl.this.mCallbacks != null) {
              int _size = CustomDB_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                CustomDB_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db); 
            } 
          }
          
          public void onCreate(SupportSQLiteDatabase _db) {
            if (CustomDB_Impl.this.mCallbacks != null) {
              int _size = CustomDB_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                CustomDB_Impl.this.mCallbacks.get(_i).onCreate(_db); 
            } 
          }
          
          public void onOpen(SupportSQLiteDatabase _db) {
            // Order matters: the open database is kept, change tracking on custom_table starts,
            // and only then are callbacks notified.
            CustomDB_Impl.this.mDatabase = _db;
            CustomDB_Impl.this.internalInitInvalidationTracker(_db);
            if (CustomDB_Impl.this.mCallbacks != null) {
              int _size = CustomDB_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                CustomDB_Impl.this.mCallbacks.get(_i).onOpen(_db); 
            } 
          }
          
          public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Removes any FTS sync triggers before a migration runs.
            DBUtil.dropFtsSyncTriggers(_db);
          }
          
          public void onPostMigrate(SupportSQLiteDatabase _db) {}
          
          // Checks the file matches what the entity expects. TableInfo.read gives the actual
          // table, and any difference in a column's type, nullability or primary-key position
          // fails the open with both descriptions.
          public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsCustomTable = new HashMap<String, TableInfo.Column>(2);
            // Column arguments are name, type, NOT NULL, primary-key position, default and origin:
            // id is nullable and the first key column, while data is NOT NULL and not a key.
            _columnsCustomTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsCustomTable.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysCustomTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesCustomTable = new HashSet<TableInfo.Index>(0);
            TableInfo _infoCustomTable = new TableInfo("custom_table", _columnsCustomTable, _foreignKeysCustomTable, _indicesCustomTable);
            TableInfo _existingCustomTable = TableInfo.read(_db, "custom_table");
            // Returning false stops Room from opening the database, and the message lists the
            // expected and found layouts.
            if (!_infoCustomTable.equals(_existingCustomTable))
              return new RoomOpenHelper.ValidationResult(false, "custom_table(com.welrario.openinet.custom.launcher.db.CustomRecommendedEntity).\n Expected:\n" + _infoCustomTable + "\n" + " Found:\n" + _existingCustomTable); 
            return new RoomOpenHelper.ValidationResult(true, null);
          }
        }, "394d6488497aea81eae3345f21bf2238", "abbdc33f888c07137779d477192b8471");
    // The SQLite helper gets the name from the configuration, which is custom.db as given by
    // CustomDB.getInstance.
    SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
  
  public InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only custom_table is watched; there are no shadow tables or views to map.
    return new InvalidationTracker((RoomDatabase)this, _shadowTablesMap, _viewTables, new String[] { "custom_table" });
  }
  
  public void clearAllTables() {
    // Refuses the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `custom_table`");
      // Without this mark, endTransaction rolls the delete back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged pages into the main file.
      // VACUUM then shrinks the file, but only when no outer transaction is open, because VACUUM
      // cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction())
        _db.execSQL("VACUUM"); 
    } 
  }
  
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // CustomDao needs no type converters, so its list is empty.
    _typeConvertersMap.put(CustomDao.class, CustomDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
  
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
  
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist for version 1.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }
  
  /**
   * Lazy creation with a lock-free fast path: the check is repeated under the database's lock, so
   * concurrent first callers get the same DAO.
   */
  public CustomDao getCustomDao() {
    CustomDao _result;
    if (this._customDao != null)
      return this._customDao; 
    synchronized (this) {
      if (this._customDao == null)
        this._customDao = new CustomDao_Impl(this); 
      _result = this._customDao;
    } 
    return _result;
  }
}

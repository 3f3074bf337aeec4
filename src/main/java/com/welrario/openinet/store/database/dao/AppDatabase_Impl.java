/*
 * Sets up the Room database with seven tables: collect, history, scale, no-access, UA mapping,
 * user-selected UA and OBEventItem. createOpenHelper creates those tables on first run and checks,
 * each time the file is opened, that every existing table still has the expected columns. It also
 * reports schema version 4 and the identity hashes to Room. The seven DAOs are created lazily on
 * first request and kept in volatile fields, one instance each per database object. clearAllTables
 * empties every table in one transaction, then checkpoints and compacts the file.
 */
package com.welrario.openinet.store.database.dao;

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

import com.welrario.dr.data.db.MPEventDao;
import com.welrario.dr.data.db.MPEventDao_Impl;
import com.welrario.openinet.store.database.dao.collect.CollectWebDao;
import com.welrario.openinet.store.database.dao.collect.CollectWebDao_Impl;
import com.welrario.openinet.store.database.dao.history.HistoryDao;
import com.welrario.openinet.store.database.dao.history.HistoryDao_Impl;
import com.welrario.openinet.store.database.dao.noaccess.NoAccessDao;
import com.welrario.openinet.store.database.dao.noaccess.NoAccessDao_Impl;
import com.welrario.openinet.store.database.dao.scale.WebScaleDao;
import com.welrario.openinet.store.database.dao.scale.WebScaleDao_Impl;
import com.welrario.openinet.store.database.dao.ua.UAMappingDao;
import com.welrario.openinet.store.database.dao.ua.UAMappingDao_Impl;
import com.welrario.openinet.store.database.dao.ua.UserSelectUADao;
import com.welrario.openinet.store.database.dao.ua.UserSelectUADao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room schema version 4 of DB_Ob_2_0.db; the tables and their columns must match the entities,
 * the DAO queries and the migrations in AppDatabase.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set once by its getter. Volatile lets the getter's unlocked
   * first check see a DAO that another thread has already published.
   */
  public volatile MPEventDao _eventDao;
  
  public volatile CollectWebDao _collectWebDao;
  
  public volatile HistoryDao _historyDao;
  
  public volatile WebScaleDao _webScaleDao;
  
  public volatile NoAccessDao _noAccessDao;
  
  public volatile UAMappingDao _uAMappingDao;
  
  public volatile UserSelectUADao _userSelectUADao;
  
  /**
   * Wraps the schema callbacks below in a RoomOpenHelper, then builds the SQLite open helper from
   * the configured factory under the configured database name.
   */
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 4 is the schema version. Room compares it with the version stored in the file and, on a
    // difference, runs the migrations from the configuration, or drops and recreates the tables
    // when destructive migration is allowed.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
          public void createAllTables(SupportSQLiteDatabase _db) {
            // In collect_table only url is NOT NULL; title, icon, inRecommendation, imgUrl and
            // weight may be null, matching the expectations in onValidateSchema.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `collect_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `url` TEXT NOT NULL, `icon` TEXT, `inRecommendation` INTEGER, `imgUrl` TEXT, `weight` INTEGER)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `history_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT NOT NULL, `domain` TEXT NOT NULL, `time` TEXT, `title` TEXT)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `scale_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT NOT NULL, `scale` INTEGER NOT NULL)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `no_access_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `domain` TEXT NOT NULL)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `ua_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `domain` TEXT NOT NULL, `type` INTEGER NOT NULL, `detail` TEXT NOT NULL, `coverable` INTEGER, `from_config_file` INTEGER)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `user_select_ua_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `domain` TEXT NOT NULL, `type` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, `is_collected` INTEGER NOT NULL, `is_no_switch_url` INTEGER NOT NULL)");
            // seq is the AUTOINCREMENT key, so SQLite never reuses a sequence number, even after
            // rows are deleted, and event rows keep increasing seq values.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `OBEventItem` (`event_id` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT NOT NULL)");
            // room_master_table holds the identity hash that Room compares with the hash given to
            // RoomOpenHelper when the file is opened. The row id is fixed, so INSERT OR REPLACE
            // keeps one row.
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9aeb3dbc07aea9dee80f22ccb1c929b7')");
          }
          
          // Drops all seven tables, then tells each registered callback about the destructive
          // migration. Room calls this before createAllTables when it rebuilds instead of
          // migrating, and every stored row is lost.
          public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `collect_table`");
            _db.execSQL("DROP TABLE IF EXISTS `history_table`");
            _db.execSQL("DROP TABLE IF EXISTS `scale_table`");
            _db.execSQL("DROP TABLE IF EXISTS `no_access_table`");
            _db.execSQL("DROP TABLE IF EXISTS `ua_table`");
            _db.execSQL("DROP TABLE IF EXISTS `user_select_ua_table`");
            _db.execSQL("DROP TABLE IF EXISTS `OBEventItem`");
            if (AppDatabase_Impl.this.mCallbacks != null) {
              int _size = AppDatabase_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db); 
            } 
          }
          
          // Runs once, right after the tables are first created, and only forwards the event to
          // the registered callbacks.
          public void onCreate(SupportSQLiteDatabase _db) {
            if (AppDatabase_Impl.this.mCallbacks != null) {
              int _size = AppDatabase_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db); 
            } 
          }
          
          // Stores the open database and starts invalidation tracking before the callbacks run, so
          // a callback that queries already has a working database and change tracking.
          public void onOpen(SupportSQLiteDatabase _db) {
            AppDatabase_Impl.this.mDatabase = _db;
            AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (AppDatabase_Impl.this.mCallbacks != null) {
              int _size = AppDatabase_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db); 
            } 
          }
          
          // Drops any full-text sync triggers before migrations touch the tables.
          public void onPreMigrate(SupportSQLiteDatabase _db) {
            DBUtil.dropFtsSyncTriggers(_db);
          }
          
          public void onPostMigrate(SupportSQLiteDatabase _db) {}
          
          // Compares each table as SQLite reports it with the expected columns, types, nullability
          // and primary-key positions, and stops at the first mismatch. A false result makes Room
          // fail the open with the expected and found descriptions in its message.
          public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsCollectTable = new HashMap<String, TableInfo.Column>(7);
            // After the name and type come NOT NULL, the primary-key position (1 for id, 0 for
            // other columns) and no default value. id is not marked NOT NULL, matching its CREATE
            // TABLE, which declares none.
            _columnsCollectTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsCollectTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
            _columnsCollectTable.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
            _columnsCollectTable.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
            _columnsCollectTable.put("inRecommendation", new TableInfo.Column("inRecommendation", "INTEGER", false, 0, null, 1));
            _columnsCollectTable.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, 1));
            _columnsCollectTable.put("weight", new TableInfo.Column("weight", "INTEGER", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysCollectTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesCollectTable = new HashSet<TableInfo.Index>(0);
            TableInfo _infoCollectTable = new TableInfo("collect_table", _columnsCollectTable, _foreignKeysCollectTable, _indicesCollectTable);
            TableInfo _existingCollectTable = TableInfo.read(_db, "collect_table");
            // TableInfo equality compares columns, foreign keys and indices. Changing a column in
            // the table description without a migration therefore makes this check fail on an
            // existing file.
            if (!_infoCollectTable.equals(_existingCollectTable))
              return new RoomOpenHelper.ValidationResult(false, "collect_table(com.welrario.openinet.store.entity.CollectWebEntity).\n Expected:\n" + _infoCollectTable + "\n" + " Found:\n" + _existingCollectTable); 
            HashMap<String, TableInfo.Column> _columnsHistoryTable = new HashMap<String, TableInfo.Column>(5);
            _columnsHistoryTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsHistoryTable.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
            _columnsHistoryTable.put("domain", new TableInfo.Column("domain", "TEXT", true, 0, null, 1));
            _columnsHistoryTable.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
            _columnsHistoryTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesHistoryTable = new HashSet<TableInfo.Index>(0);
            TableInfo _infoHistoryTable = new TableInfo("history_table", _columnsHistoryTable, _foreignKeysHistoryTable, _indicesHistoryTable);
            TableInfo _existingHistoryTable = TableInfo.read(_db, "history_table");
            // The same check for history_table: url and domain must be NOT NULL, while time and
            // title stay nullable.
            if (!_infoHistoryTable.equals(_existingHistoryTable))
              return new RoomOpenHelper.ValidationResult(false, "history_table(com.welrario.openinet.store.entity.HistoryEntity).\n Expected:\n" + _infoHistoryTable + "\n" + " Found:\n" + _existingHistoryTable); 
            HashMap<String, TableInfo.Column> _columnsScaleTable = new HashMap<String, TableInfo.Column>(3);
            _columnsScaleTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsScaleTable.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
            _columnsScaleTable.put("scale", new TableInfo.Column("scale", "INTEGER", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysScaleTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesScaleTable = new HashSet<TableInfo.Index>(0);
            TableInfo _infoScaleTable = new TableInfo("scale_table", _columnsScaleTable, _foreignKeysScaleTable, _indicesScaleTable);
            TableInfo _existingScaleTable = TableInfo.read(_db, "scale_table");
            // scale_table expects scale NOT NULL, so each row must carry a scale value.
            if (!_infoScaleTable.equals(_existingScaleTable))
              return new RoomOpenHelper.ValidationResult(false, "scale_table(com.welrario.openinet.store.entity.WebScaleEntity).\n Expected:\n" + _infoScaleTable + "\n" + " Found:\n" + _existingScaleTable); 
            HashMap<String, TableInfo.Column> _columnsNoAccessTable = new HashMap<String, TableInfo.Column>(2);
            _columnsNoAccessTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsNoAccessTable.put("domain", new TableInfo.Column("domain", "TEXT", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysNoAccessTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesNoAccessTable = new HashSet<TableInfo.Index>(0);
            TableInfo _infoNoAccessTable = new TableInfo("no_access_table", _columnsNoAccessTable, _foreignKeysNoAccessTable, _indicesNoAccessTable);
            TableInfo _existingNoAccessTable = TableInfo.read(_db, "no_access_table");
            if (!_infoNoAccessTable.equals(_existingNoAccessTable))
              return new RoomOpenHelper.ValidationResult(false, "no_access_table(com.welrario.openinet.store.entity.NoAccessEntity).\n Expected:\n" + _infoNoAccessTable + "\n" + " Found:\n" + _existingNoAccessTable); 
            HashMap<String, TableInfo.Column> _columnsUaTable = new HashMap<String, TableInfo.Column>(6);
            _columnsUaTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsUaTable.put("domain", new TableInfo.Column("domain", "TEXT", true, 0, null, 1));
            _columnsUaTable.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            _columnsUaTable.put("detail", new TableInfo.Column("detail", "TEXT", true, 0, null, 1));
            _columnsUaTable.put("coverable", new TableInfo.Column("coverable", "INTEGER", false, 0, null, 1));
            _columnsUaTable.put("from_config_file", new TableInfo.Column("from_config_file", "INTEGER", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysUaTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesUaTable = new HashSet<TableInfo.Index>(0);
            TableInfo _infoUaTable = new TableInfo("ua_table", _columnsUaTable, _foreignKeysUaTable, _indicesUaTable);
            TableInfo _existingUaTable = TableInfo.read(_db, "ua_table");
            // coverable and from_config_file are the nullable columns of ua_table; domain, type
            // and detail must be NOT NULL.
            if (!_infoUaTable.equals(_existingUaTable))
              return new RoomOpenHelper.ValidationResult(false, "ua_table(com.welrario.openinet.store.entity.UAMappingEntity).\n Expected:\n" + _infoUaTable + "\n" + " Found:\n" + _existingUaTable); 
            HashMap<String, TableInfo.Column> _columnsUserSelectUaTable = new HashMap<String, TableInfo.Column>(6);
            _columnsUserSelectUaTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            _columnsUserSelectUaTable.put("domain", new TableInfo.Column("domain", "TEXT", true, 0, null, 1));
            _columnsUserSelectUaTable.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            _columnsUserSelectUaTable.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
            _columnsUserSelectUaTable.put("is_collected", new TableInfo.Column("is_collected", "INTEGER", true, 0, null, 1));
            _columnsUserSelectUaTable.put("is_no_switch_url", new TableInfo.Column("is_no_switch_url", "INTEGER", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysUserSelectUaTable = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesUserSelectUaTable = new HashSet<TableInfo.Index>(0);
            TableInfo _infoUserSelectUaTable = new TableInfo("user_select_ua_table", _columnsUserSelectUaTable, _foreignKeysUserSelectUaTable, _indicesUserSelectUaTable);
            TableInfo _existingUserSelectUaTable = TableInfo.read(_db, "user_select_ua_table");
            // Every non-key column of user_select_ua_table is NOT NULL, including both flags, so
            // each row must supply a value for each of them.
            if (!_infoUserSelectUaTable.equals(_existingUserSelectUaTable))
              return new RoomOpenHelper.ValidationResult(false, "user_select_ua_table(com.welrario.openinet.store.entity.UserSelectUAEntity).\n Expected:\n" + _infoUserSelectUaTable + "\n" + " Found:\n" + _existingUserSelectUaTable); 
            HashMap<String, TableInfo.Column> _columnsOBEventItem = new HashMap<String, TableInfo.Column>(4);
            _columnsOBEventItem.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 0, null, 1));
            _columnsOBEventItem.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
            // Unlike the id keys of the other tables, seq is expected NOT NULL, because its CREATE
            // TABLE declares it so.
            _columnsOBEventItem.put("seq", new TableInfo.Column("seq", "INTEGER", true, 1, null, 1));
            _columnsOBEventItem.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysOBEventItem = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesOBEventItem = new HashSet<TableInfo.Index>(0);
            TableInfo _infoOBEventItem = new TableInfo("OBEventItem", _columnsOBEventItem, _foreignKeysOBEventItem, _indicesOBEventItem);
            TableInfo _existingOBEventItem = TableInfo.read(_db, "OBEventItem");
            if (!_infoOBEventItem.equals(_existingOBEventItem))
              return new RoomOpenHelper.ValidationResult(false, "OBEventItem(com.welrario.dr.data.OBEventItem).\n Expected:\n" + _infoOBEventItem + "\n" + " Found:\n" + _existingOBEventItem); 
            // Reached only when all seven tables match their expected descriptions.
            return new RoomOpenHelper.ValidationResult(true, null);
          }
        }, "9aeb3dbc07aea9dee80f22ccb1c929b7", "e73f8e1f99bd9eb52fca4d4fcebe5eb5");
    // The configured name picks the database file, and the callback above handles create, upgrade
    // and open for it.
    SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
  
  /**
   * Lists the seven tables whose changes the invalidation tracker watches. There are no views or
   * FTS shadow tables, so both maps are empty. A table left out of this array would not notify
   * observers when its rows change.
   */
  public InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker((RoomDatabase)this, _shadowTablesMap, _viewTables, new String[] { "collect_table", "history_table", "scale_table", "no_access_table", "ua_table", "user_select_ua_table", "OBEventItem" });
  }
  
  /**
   * Deletes every row of every table but keeps the tables themselves; it asserts it is not on the
   * main thread before starting.
   */
  public void clearAllTables() {
    super.assertNotMainThread();
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes share one transaction, so a failure in any of them leaves every table
      // unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `collect_table`");
      _db.execSQL("DELETE FROM `history_table`");
      _db.execSQL("DELETE FROM `scale_table`");
      _db.execSQL("DELETE FROM `no_access_table`");
      _db.execSQL("DELETE FROM `ua_table`");
      _db.execSQL("DELETE FROM `user_select_ua_table`");
      _db.execSQL("DELETE FROM `OBEventItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main
      // database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller still holds an
      // outer one; otherwise it rebuilds the file without the freed pages.
      if (!_db.inTransaction())
        _db.execSQL("VACUUM"); 
    } 
  }
  
  /**
   * Maps each DAO interface to the type converters its implementation needs, so that Room can
   * check them against the converters given in the configuration.
   */
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MPEventDao.class, MPEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CollectWebDao.class, CollectWebDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HistoryDao.class, HistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WebScaleDao.class, WebScaleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NoAccessDao.class, NoAccessDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UAMappingDao.class, UAMappingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserSelectUADao.class, UserSelectUADao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
  
  /**
   * There are no auto-migration specs and no auto-migrations, so schema upgrades rely only on
   * migrations supplied in the configuration.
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
   * Double-checked lazy creation. The fast path returns an existing DAO without locking. Otherwise
   * the lock on this database ensures that only one MPEventDao_Impl is created, even when threads
   * race.
   */
  public MPEventDao getEventDao() {
    MPEventDao _result;
    if (this._eventDao != null)
      return this._eventDao; 
    synchronized (this) {
      if (this._eventDao == null)
        this._eventDao = new MPEventDao_Impl(this); 
      // Reading the field inside the lock returns the DAO if another thread created it first.
      _result = this._eventDao;
    } 
    return _result;
  }
  
  /**
   * Follows the same lazy pattern. The DAO is built with this database, so its work goes through
   * this database's transactions.
   */
  public CollectWebDao getCollectWebDao() {
    CollectWebDao _result;
    if (this._collectWebDao != null)
      return this._collectWebDao; 
    synchronized (this) {
      if (this._collectWebDao == null)
        this._collectWebDao = new CollectWebDao_Impl(this); 
      _result = this._collectWebDao;
    } 
    return _result;
  }
  
  /**
   * The history DAO follows the same pattern, and its instance stays cached for the life of this
   * database object.
   */
  public HistoryDao getHistoryDao() {
    HistoryDao _result;
    if (this._historyDao != null)
      return this._historyDao; 
    synchronized (this) {
      if (this._historyDao == null)
        this._historyDao = new HistoryDao_Impl(this); 
      _result = this._historyDao;
    } 
    return _result;
  }
  
  /**
   * The same lazy pattern; a second caller waiting on the lock gets the instance the first caller
   * stored.
   */
  public WebScaleDao getWebScaleDao() {
    WebScaleDao _result;
    if (this._webScaleDao != null)
      return this._webScaleDao; 
    synchronized (this) {
      if (this._webScaleDao == null)
        this._webScaleDao = new WebScaleDao_Impl(this); 
      _result = this._webScaleDao;
    } 
    return _result;
  }
  
  /**
   * Same double-checked creation for the no-access DAO.
   */
  public NoAccessDao getNoAccessDao() {
    NoAccessDao _result;
    if (this._noAccessDao != null)
      return this._noAccessDao; 
    synchronized (this) {
      if (this._noAccessDao == null)
        this._noAccessDao = new NoAccessDao_Impl(this); 
      _result = this._noAccessDao;
    } 
    return _result;
  }
  
  /**
   * Same lazy pattern for the UA mapping DAO; the field stays set for as long as this database
   * object lives.
   */
  public UAMappingDao getUAMappingDao() {
    UAMappingDao _result;
    if (this._uAMappingDao != null)
      return this._uAMappingDao; 
    synchronized (this) {
      if (this._uAMappingDao == null)
        this._uAMappingDao = new UAMappingDao_Impl(this); 
      _result = this._uAMappingDao;
    } 
    return _result;
  }
  
  /**
   * The last lazily created DAO. Like the others it synchronizes on this database, so DAO getters
   * racing on different threads briefly wait on each other.
   */
  public UserSelectUADao getUserSelectUADao() {
    UserSelectUADao _result;
    if (this._userSelectUADao != null)
      return this._userSelectUADao; 
    synchronized (this) {
      if (this._userSelectUADao == null)
        this._userSelectUADao = new UserSelectUADao_Impl(this); 
      _result = this._userSelectUADao;
    } 
    return _result;
  }
}

/*
 * Room's concrete database for tv_media.db. createOpenHelper hands Room a delegate that creates,
 * drops and validates the collections and metadata tables and forwards open, create and
 * destructive-migration events to the registered callbacks. createInvalidationTracker watches both
 * tables. clearAllTables empties both, and metadata and collections each lazily make one shared
 * DAO.
 */
package com.welrario.openinet.recommend.model;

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
 * Room schema version 1 of tv_media.db: the recommendation feed's collections and programs.
 */
public final class TvMediaDatabase_Impl extends TvMediaDatabase {
  /**
   * Volatile for the lock-free first read in metadata().
   */
  public volatile TvMediaMetadataDao _tvMediaMetadataDao;
  
  /**
   * Volatile for the lock-free first read in collections().
   */
  public volatile TvMediaCollectionDao _tvMediaCollectionDao;
  
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is schema version 1. The first string is the identity hash stored by
    // createAllTables, and the second is the legacy hash Room also accepts.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
          public void createAllTables(SupportSQLiteDatabase _db) {
            // mId is the text primary key, and uri is the only nullable column of collections.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`mId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `uri` TEXT, PRIMARY KEY(`mId`))");
            // Metadata's primary key is its own mId. Only intentUri and weight may be NULL, and
            // collectionMId is a plain text column with no constraint tying it to collections.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `metadata` (`mId` TEXT NOT NULL, `collectionMId` TEXT NOT NULL, `title` TEXT NOT NULL, `ratings` TEXT NOT NULL, `intentUri` TEXT, `durationMillis` INTEGER NOT NULL, `startTimeUtcMillis` INTEGER NOT NULL, `endTimeUtcMillis` INTEGER NOT NULL, `releaseDate` TEXT NOT NULL, `seasonDisplayNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `author` TEXT NOT NULL, `shortDescription` TEXT NOT NULL, `posterArtAspectRatio` INTEGER NOT NULL, `posterArtUri` TEXT NOT NULL, `deeplinkType` INTEGER NOT NULL, `backKey` INTEGER NOT NULL, `backUrl` TEXT NOT NULL, `intentUriKey` INTEGER NOT NULL, `type` INTEGER NOT NULL, `weight` INTEGER, PRIMARY KEY(`mId`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Records the identity hash so a later open can compare it with the one passed to
            // RoomOpenHelper.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '29ce6c4f3c74ba23f76925959b76217d')");
          }
          
          public void dropAllTables(SupportSQLiteDatabase _db) {
            // On a destructive migration both tables are dropped, and then each registered
            // callback is told.
            _db.execSQL("DROP TABLE IF EXISTS `collections`");
            _db.execSQL("DROP TABLE IF EXISTS `metadata`");
            if (TvMediaDatabase_Impl.this.mCallbacks != null) {
              int _size = TvMediaDatabase_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                TvMediaDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db); 
            } 
          }
          
          public void onCreate(SupportSQLiteDatabase _db) {
            if (TvMediaDatabase_Impl.this.mCallbacks != null) {
              int _size = TvMediaDatabase_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                TvMediaDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db); 
            } 
          }
          
          public void onOpen(SupportSQLiteDatabase _db) {
            // Order matters: the open database is kept, change tracking on both tables starts, and
            // only then are callbacks notified.
            TvMediaDatabase_Impl.this.mDatabase = _db;
            TvMediaDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (TvMediaDatabase_Impl.this.mCallbacks != null) {
              int _size = TvMediaDatabase_Impl.this.mCallbacks.size();
              for (int _i = 0; _i < _size; _i++)
                TvMediaDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db); 
            } 
          }
          
          public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Removes any FTS sync triggers before a migration runs.
            DBUtil.dropFtsSyncTriggers(_db);
          }
          
          public void onPostMigrate(SupportSQLiteDatabase _db) {}
          
          // Validates both tables in turn against what the entities expect; the first mismatch
          // stops the open with that table's expected and found layouts.
          public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsCollections = new HashMap<String, TableInfo.Column>(4);
            // Column arguments are name, type, NOT NULL, primary-key position, default and origin:
            // mId is NOT NULL and the first key column.
            _columnsCollections.put("mId", new TableInfo.Column("mId", "TEXT", true, 1, null, 1));
            _columnsCollections.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
            _columnsCollections.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
            // uri is the one column of collections allowed to be NULL.
            _columnsCollections.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysCollections = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesCollections = new HashSet<TableInfo.Index>(0);
            TableInfo _infoCollections = new TableInfo("collections", _columnsCollections, _foreignKeysCollections, _indicesCollections);
            TableInfo _existingCollections = TableInfo.read(_db, "collections");
            // If collections does not match, metadata is never checked.
            if (!_infoCollections.equals(_existingCollections))
              return new RoomOpenHelper.ValidationResult(false, "collections(com.welrario.openinet.recommend.model.TvMediaCollection).\n Expected:\n" + _infoCollections + "\n" + " Found:\n" + _existingCollections); 
            // Sized for the 21 columns of metadata that follow.
            HashMap<String, TableInfo.Column> _columnsMetadata = new HashMap<String, TableInfo.Column>(21);
            _columnsMetadata.put("mId", new TableInfo.Column("mId", "TEXT", true, 1, null, 1));
            _columnsMetadata.put("collectionMId", new TableInfo.Column("collectionMId", "TEXT", true, 0, null, 1));
            _columnsMetadata.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
            _columnsMetadata.put("ratings", new TableInfo.Column("ratings", "TEXT", true, 0, null, 1));
            // Nullable, like weight below; every other metadata column must be NOT NULL.
            _columnsMetadata.put("intentUri", new TableInfo.Column("intentUri", "TEXT", false, 0, null, 1));
            _columnsMetadata.put("durationMillis", new TableInfo.Column("durationMillis", "INTEGER", true, 0, null, 1));
            _columnsMetadata.put("startTimeUtcMillis", new TableInfo.Column("startTimeUtcMillis", "INTEGER", true, 0, null, 1));
            _columnsMetadata.put("endTimeUtcMillis", new TableInfo.Column("endTimeUtcMillis", "INTEGER", true, 0, null, 1));
            _columnsMetadata.put("releaseDate", new TableInfo.Column("releaseDate", "TEXT", true, 0, null, 1));
            _columnsMetadata.put("seasonDisplayNumber", new TableInfo.Column("seasonDisplayNumber", "INTEGER", true, 0, null, 1));
            _columnsMetadata.put("episodeNumber", new TableInfo.Column("episodeNumber", "INTEGER", true, 0, null, 1));
            _columnsMetadata.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, 1));
            _columnsMetadata.put("shortDescription", new TableInfo.Column("shortDescription", "TEXT", true, 0, null, 1));
            _columnsMetadata.put("posterArtAspectRatio", new TableInfo.Column("posterArtAspectRatio", "INTEGER", true, 0, null, 1));
            _columnsMetadata.put("posterArtUri", new TableInfo.Column("posterArtUri", "TEXT", true, 0, null, 1));
            _columnsMetadata.put("deeplinkType", new TableInfo.Column("deeplinkType", "INTEGER", true, 0, null, 1));
            _columnsMetadata.put("backKey", new TableInfo.Column("backKey", "INTEGER", true, 0, null, 1));
            _columnsMetadata.put("backUrl", new TableInfo.Column("backUrl", "TEXT", true, 0, null, 1));
            _columnsMetadata.put("intentUriKey", new TableInfo.Column("intentUriKey", "INTEGER", true, 0, null, 1));
            _columnsMetadata.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            // weight is a nullable INTEGER, so a missing weight is stored as NULL rather than 0.
            _columnsMetadata.put("weight", new TableInfo.Column("weight", "INTEGER", false, 0, null, 1));
            // No foreign keys are expected, which matches createAllTables.
            HashSet<TableInfo.ForeignKey> _foreignKeysMetadata = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesMetadata = new HashSet<TableInfo.Index>(0);
            TableInfo _infoMetadata = new TableInfo("metadata", _columnsMetadata, _foreignKeysMetadata, _indicesMetadata);
            TableInfo _existingMetadata = TableInfo.read(_db, "metadata");
            if (!_infoMetadata.equals(_existingMetadata))
              return new RoomOpenHelper.ValidationResult(false, "metadata(com.welrario.openinet.recommend.model.TvMediaMetadata).\n Expected:\n" + _infoMetadata + "\n" + " Found:\n" + _existingMetadata); 
            return new RoomOpenHelper.ValidationResult(true, null);
          }
        }, "29ce6c4f3c74ba23f76925959b76217d", "4ed4d5a74d20f90308e418da50ca58f5");
    SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
  
  public InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are watched; there are no shadow tables or views to map.
    return new InvalidationTracker((RoomDatabase)this, _shadowTablesMap, _viewTables, new String[] { "collections", "metadata" });
  }
  
  public void clearAllTables() {
    // Refuses the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `collections`");
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      _db.execSQL("DELETE FROM `metadata`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged pages into the main file.
      // VACUUM then shrinks the file, but only when no outer transaction is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction())
        _db.execSQL("VACUUM"); 
    } 
  }
  
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither DAO needs type converters, so each entry maps to an empty list.
    _typeConvertersMap.put(TvMediaMetadataDao.class, TvMediaMetadataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TvMediaCollectionDao.class, TvMediaCollectionDao_Impl.getRequiredConverters());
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
   * Lazy creation with a lock-free fast path and a repeated check under the database's lock, so
   * all callers share one metadata DAO.
   */
  public TvMediaMetadataDao metadata() {
    TvMediaMetadataDao _result;
    if (this._tvMediaMetadataDao != null)
      return this._tvMediaMetadataDao; 
    synchronized (this) {
      if (this._tvMediaMetadataDao == null)
        this._tvMediaMetadataDao = new TvMediaMetadataDao_Impl(this); 
      _result = this._tvMediaMetadataDao;
    } 
    return _result;
  }
  
  /**
   * Same lazy pattern as metadata(): the first caller under the lock creates the collections DAO,
   * and later callers return it without locking.
   */
  public TvMediaCollectionDao collections() {
    TvMediaCollectionDao _result;
    if (this._tvMediaCollectionDao != null)
      return this._tvMediaCollectionDao; 
    synchronized (this) {
      if (this._tvMediaCollectionDao == null)
        this._tvMediaCollectionDao = new TvMediaCollectionDao_Impl(this); 
      _result = this._tvMediaCollectionDao;
    } 
    return _result;
  }
}

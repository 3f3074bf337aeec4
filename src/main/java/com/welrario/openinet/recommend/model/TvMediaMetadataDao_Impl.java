/*
 * Stores and reads the feed's program rows in the metadata table through Room. The constructor
 * builds two statement adapters once: an insert-or-replace over all 21 columns, and a delete keyed
 * by mId. insert and delete each wrap their adapter call in their own transaction. The three
 * finders run a SELECT, walk the cursor and rebuild each row through one shared cursor converter,
 * so that converter and the insert binding must agree on which columns may be null. Every method
 * asserts it is not inside a suspending transaction before it touches the database, and each query
 * closes its cursor and releases its statement in a finally block.
 */
package com.welrario.openinet.recommend.model;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrario.openinet.recommend.model.TvMediaMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for metadata, the feed's programs.
 */
public final class TvMediaMetadataDao_Impl implements TvMediaMetadataDao {
  /**
   * The database that both adapters and every query run against; transactions begin and end on it.
   */
  public final RoomDatabase __db;
  
  /**
   * The insert statement uses INSERT OR REPLACE, so inserting a program whose mId is already
   * stored replaces the whole stored row instead of failing on the primary key.
   */
  public final EntityInsertionAdapter<TvMediaMetadata> __insertionAdapterOfTvMediaMetadata;
  
  /**
   * Deletes by primary key only. A TvMediaMetadata whose other fields differ from the stored row
   * still removes the row that has the same mId.
   */
  public final EntityDeletionOrUpdateAdapter<TvMediaMetadata> __deletionAdapterOfTvMediaMetadata;
  
  public TvMediaMetadataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTvMediaMetadata = new EntityInsertionAdapter<TvMediaMetadata>(__db) {
        public String createQuery() {
          // This column order fixes placeholder indexes 1 to 21 that bind uses below, so adding or
          // moving a column means changing both together.
          return "INSERT OR REPLACE INTO `metadata` (`mId`,`collectionMId`,`title`,`ratings`,`intentUri`,`durationMillis`,`startTimeUtcMillis`,`endTimeUtcMillis`,`releaseDate`,`seasonDisplayNumber`,`episodeNumber`,`author`,`shortDescription`,`posterArtAspectRatio`,`posterArtUri`,`deeplinkType`,`backKey`,`backUrl`,`intentUriKey`,`type`,`weight`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        
        // Binds the fields in the same order as the column list. Only intentUri and weight are
        // nullable and get bindNull; every other field is bound directly.
        public void bind(SupportSQLiteStatement stmt, TvMediaMetadata value) {
          stmt.bindString(1, value.getMId());
          stmt.bindString(2, value.getCollectionMId());
          stmt.bindString(3, value.getTitle());
          stmt.bindString(4, value.getRatings());
          if (value.getIntentUri() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, value.getIntentUri());
          } 
          stmt.bindLong(6, value.getDurationMillis());
          stmt.bindLong(7, value.getStartTimeUtcMillis());
          stmt.bindLong(8, value.getEndTimeUtcMillis());
          stmt.bindString(9, value.getReleaseDate());
          stmt.bindLong(10, value.getSeasonDisplayNumber());
          stmt.bindLong(11, value.getEpisodeNumber());
          stmt.bindString(12, value.getAuthor());
          stmt.bindString(13, value.getShortDescription());
          stmt.bindLong(14, value.getPosterArtAspectRatio());
          stmt.bindString(15, value.getPosterArtUri());
          stmt.bindLong(16, value.getDeeplinkType());
          stmt.bindLong(17, value.getBackKey());
          stmt.bindString(18, value.getBackUrl());
          stmt.bindLong(19, value.getIntentUriKey());
          stmt.bindLong(20, value.getType());
          // A null weight is stored as SQL NULL rather than 0, so reading the row back can tell a
          // program without a weight from one with weight 0.
          if (value.getWeight() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindLong(21, value.getWeight().intValue());
          } 
        }
      };
    // Only the mId is bound, into the WHERE clause of the delete.
    this.__deletionAdapterOfTvMediaMetadata = new EntityDeletionOrUpdateAdapter<TvMediaMetadata>(__db) {
        public String createQuery() {
          return "DELETE FROM `metadata` WHERE `mId` = ?";
        }
        
        public void bind(SupportSQLiteStatement stmt, TvMediaMetadata value) {
          stmt.bindString(1, value.getMId());
        }
      };
  }
  
  /**
   * All the given programs are written in one transaction. If one insert throws, endTransaction
   * runs without setTransactionSuccessful, so none of the batch is kept. An empty array commits an
   * empty transaction.
   */
  public void insert(final TvMediaMetadata... metadata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTvMediaMetadata.insert(metadata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    } 
  }
  
  /**
   * Deleting an mId that is not stored changes no rows.
   */
  public void delete(final TvMediaMetadata metadata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTvMediaMetadata.handle(metadata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    } 
  }
  
  /**
   * Returns every stored program in whatever order SQLite yields them, because the query has no
   * ORDER BY. An empty table gives an empty list, not null.
   */
  public List<TvMediaMetadata> findAll() {
    final String _sql = "SELECT * FROM metadata";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sizing the list to the cursor's row count avoids regrowth while the rows are copied.
      final List<TvMediaMetadata> _result = new ArrayList<TvMediaMetadata>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comWelrarioOpeninetRecommendModelTvMediaMetadata(_cursor));
      } 
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    } 
  }
  
  /**
   * A null collectionMId is bound as NULL. Because collectionMId = NULL is never true in SQL, such
   * a call returns an empty list.
   */
  public List<TvMediaMetadata> findByCollection(final String collectionMId) {
    final String _sql = "SELECT * FROM metadata WHERE collectionMId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (collectionMId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, collectionMId);
    } 
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TvMediaMetadata> _result = new ArrayList<TvMediaMetadata>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comWelrarioOpeninetRecommendModelTvMediaMetadata(_cursor));
      } 
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    } 
  }
  
  /**
   * mId is the primary key, so at most one row can match and moveToFirst reads it. The method
   * returns null when no row matches, and also when mId is null, since comparing with NULL matches
   * nothing.
   */
  public TvMediaMetadata findById(final String mId) {
    final String _sql = "SELECT * FROM metadata WHERE mId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (mId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, mId);
    } 
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? __entityCursorConverter_comWelrarioOpeninetRecommendModelTvMediaMetadata(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    } 
  }
  
  /**
   * No type converters are needed, because every column maps directly to a String, long, int or
   * Integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
  
  /**
   * Looks up each column index by name, so the result does not depend on the column order of
   * SELECT *, and it throws if a column is missing. Only intentUri and weight are checked with
   * isNull; the other columns are read straight into the non-null constructor parameters.
   */
  private static TvMediaMetadata __entityCursorConverter_comWelrarioOpeninetRecommendModelTvMediaMetadata(Cursor cursor) {
    final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(cursor, "mId");
    final int _cursorIndexOfCollectionMId = CursorUtil.getColumnIndexOrThrow(cursor, "collectionMId");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfRatings = CursorUtil.getColumnIndexOrThrow(cursor, "ratings");
    final int _cursorIndexOfIntentUri = CursorUtil.getColumnIndexOrThrow(cursor, "intentUri");
    final int _cursorIndexOfDurationMillis = CursorUtil.getColumnIndexOrThrow(cursor, "durationMillis");
    final int _cursorIndexOfStartTimeUtcMillis = CursorUtil.getColumnIndexOrThrow(cursor, "startTimeUtcMillis");
    final int _cursorIndexOfEndTimeUtcMillis = CursorUtil.getColumnIndexOrThrow(cursor, "endTimeUtcMillis");
    final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(cursor, "releaseDate");
    final int _cursorIndexOfSeasonDisplayNumber = CursorUtil.getColumnIndexOrThrow(cursor, "seasonDisplayNumber");
    final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(cursor, "episodeNumber");
    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(cursor, "author");
    final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(cursor, "shortDescription");
    final int _cursorIndexOfPosterArtAspectRatio = CursorUtil.getColumnIndexOrThrow(cursor, "posterArtAspectRatio");
    final int _cursorIndexOfPosterArtUri = CursorUtil.getColumnIndexOrThrow(cursor, "posterArtUri");
    final int _cursorIndexOfDeeplinkType = CursorUtil.getColumnIndexOrThrow(cursor, "deeplinkType");
    final int _cursorIndexOfBackKey = CursorUtil.getColumnIndexOrThrow(cursor, "backKey");
    final int _cursorIndexOfBackUrl = CursorUtil.getColumnIndexOrThrow(cursor, "backUrl");
    final int _cursorIndexOfIntentUriKey = CursorUtil.getColumnIndexOrThrow(cursor, "intentUriKey");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(cursor, "weight");
    final String _tmpMId = cursor.getString(_cursorIndexOfMId);
    final String _tmpCollectionMId = cursor.getString(_cursorIndexOfCollectionMId);
    final String _tmpTitle = cursor.getString(_cursorIndexOfTitle);
    final String _tmpRatings = cursor.getString(_cursorIndexOfRatings);
    final String _tmpIntentUri = cursor.isNull(_cursorIndexOfIntentUri) ? null : cursor.getString(_cursorIndexOfIntentUri);
    final long _tmpDurationMillis = cursor.getLong(_cursorIndexOfDurationMillis);
    final long _tmpStartTimeUtcMillis = cursor.getLong(_cursorIndexOfStartTimeUtcMillis);
    final long _tmpEndTimeUtcMillis = cursor.getLong(_cursorIndexOfEndTimeUtcMillis);
    final String _tmpReleaseDate = cursor.getString(_cursorIndexOfReleaseDate);
    final int _tmpSeasonDisplayNumber = cursor.getInt(_cursorIndexOfSeasonDisplayNumber);
    final int _tmpEpisodeNumber = cursor.getInt(_cursorIndexOfEpisodeNumber);
    final String _tmpAuthor = cursor.getString(_cursorIndexOfAuthor);
    final String _tmpShortDescription = cursor.getString(_cursorIndexOfShortDescription);
    final int _tmpPosterArtAspectRatio = cursor.getInt(_cursorIndexOfPosterArtAspectRatio);
    final String _tmpPosterArtUri = cursor.getString(_cursorIndexOfPosterArtUri);
    final int _tmpDeeplinkType = cursor.getInt(_cursorIndexOfDeeplinkType);
    final int _tmpBackKey = cursor.getInt(_cursorIndexOfBackKey);
    final String _tmpBackUrl = cursor.getString(_cursorIndexOfBackUrl);
    final int _tmpIntentUriKey = cursor.getInt(_cursorIndexOfIntentUriKey);
    final int _tmpType = cursor.getInt(_cursorIndexOfType);
    // A NULL weight comes back as null, which keeps the difference between no weight and 0 that
    // bind wrote.
    final Integer _tmpWeight = cursor.isNull(_cursorIndexOfWeight) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfWeight));
    return new TvMediaMetadata(_tmpMId, _tmpCollectionMId, _tmpTitle, _tmpRatings, _tmpIntentUri, _tmpDurationMillis, _tmpStartTimeUtcMillis, _tmpEndTimeUtcMillis, _tmpReleaseDate, _tmpSeasonDisplayNumber, _tmpEpisodeNumber, _tmpAuthor, _tmpShortDescription, _tmpPosterArtAspectRatio, _tmpPosterArtUri, _tmpDeeplinkType, _tmpBackKey, _tmpBackUrl, _tmpIntentUriKey, _tmpType, _tmpWeight);
  }
}

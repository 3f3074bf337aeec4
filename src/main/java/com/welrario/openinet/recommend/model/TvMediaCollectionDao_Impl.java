/*
 * Implements TvMediaCollectionDao over a RoomDatabase. An insertion adapter writes collections
 * with INSERT OR REPLACE keyed on mId, a deletion adapter removes a collection by mId alone, and
 * findAll maps every cursor row back into a TvMediaCollection. Each write runs inside its own
 * transaction.
 */
package com.welrario.openinet.recommend.model;

import android.database.Cursor;
import android.net.Uri;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrario.openinet.recommend.model.TvMediaCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for collections, the feed's channels.
 */
public final class TvMediaCollectionDao_Impl implements TvMediaCollectionDao {
  public final RoomDatabase __db;
  
  public final EntityInsertionAdapter<TvMediaCollection> __insertionAdapterOfTvMediaCollection;
  
  public final EntityDeletionOrUpdateAdapter<TvMediaCollection> __deletionAdapterOfTvMediaCollection;
  
  public TvMediaCollectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTvMediaCollection = new EntityInsertionAdapter<TvMediaCollection>(__db) {
        public String createQuery() {
          // A collection whose mId already exists replaces the stored row with all four new
          // values.
          return "INSERT OR REPLACE INTO `collections` (`mId`,`title`,`description`,`uri`) VALUES (?,?,?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, TvMediaCollection value) {
          // mId, title and description are non-null and bound as text, matching their NOT NULL
          // columns.
          stmt.bindString(1, value.getMId());
          stmt.bindString(2, value.getTitle());
          stmt.bindString(3, value.getDescription());
          // The Uri is stored as its string form, and a null Uri binds NULL in the nullable uri
          // column.
          final String _tmpUri = value.getUri() == null ? null : value.getUri().toString();
          if (_tmpUri == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpUri);
          } 
        }
      };
    this.__deletionAdapterOfTvMediaCollection = new EntityDeletionOrUpdateAdapter<TvMediaCollection>(__db) {
        public String createQuery() {
          // Only the primary key identifies the row, so title, description and uri play no part in
          // a delete.
          return "DELETE FROM `collections` WHERE `mId` = ?";
        }
        
        public void bind(SupportSQLiteStatement stmt, TvMediaCollection value) {
          stmt.bindString(1, value.getMId());
        }
      };
  }
  
  /**
   * All given collections go in one transaction, so a failure part way through keeps none of them;
   * an empty call writes nothing.
   */
  public void insert(final TvMediaCollection... collections) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTvMediaCollection.insert(collections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    } 
  }
  
  public void delete(final TvMediaCollection collection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes the row whose mId matches; if no row matches, nothing changes and no error is
      // raised.
      __deletionAdapterOfTvMediaCollection.handle(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    } 
  }
  
  public List<TvMediaCollection> findAll() {
    final String _sql = "SELECT * FROM collections";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking DAO calls are refused while a suspending Room transaction is active.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TvMediaCollection> _result = new ArrayList<TvMediaCollection>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comWelrarioOpeninetRecommendModelTvMediaCollection(_cursor));
      } 
      // An empty table gives an empty list; the finally closes the cursor and returns the pooled
      // query even if a row fails to read.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    } 
  }
  
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
  
  /**
   * Indices are looked up by column name, so a missing column throws.
   */
  private static TvMediaCollection __entityCursorConverter_comWelrarioOpeninetRecommendModelTvMediaCollection(Cursor cursor) {
    final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(cursor, "mId");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
    final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
    final String _tmpMId = cursor.getString(_cursorIndexOfMId);
    final String _tmpTitle = cursor.getString(_cursorIndexOfTitle);
    final String _tmpDescription = cursor.getString(_cursorIndexOfDescription);
    // A NULL uri stays null; otherwise the text is parsed back into a Uri, reversing the toString
    // used when binding.
    final Uri _tmpUri = cursor.isNull(_cursorIndexOfUri) ? null : Uri.parse(cursor.getString(_cursorIndexOfUri));
    return new TvMediaCollection(_tmpMId, _tmpTitle, _tmpDescription, _tmpUri);
  }
}

/*
 * Stores and reads the unsent analytics events in the OBEventItem table through Room coroutine
 * calls. insert writes the whole list in one transaction with INSERT OR REPLACE, and delete
 * matches a row by its seq alone. getAll reads every row sorted by seq. Both writes go through
 * CoroutinesRoom.execute as transactions, while the read binds nothing and passes a cancellation
 * signal.
 */
package com.welrario.dr.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrario.dr.data.OBEventItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for OBEventItem, the dr events not sent yet.
 */
public final class MPEventDao_Impl implements MPEventDao {
  public final RoomDatabase __db;
  
  /**
   * Maps id to the event_id column. All four values are bound with no null branch.
   */
  public final EntityInsertionAdapter<OBEventItem> __insertionAdapterOfOBEventItem;
  
  /**
   * Finds the row to delete by seq only, so the id, timestamp and content of the passed item play
   * no part.
   */
  public final EntityDeletionOrUpdateAdapter<OBEventItem> __deletionAdapterOfOBEventItem;
  
  public MPEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOBEventItem = new EntityInsertionAdapter<OBEventItem>(__db) {
        public String createQuery() {
          // Since rows are keyed by seq, an item whose seq is already stored replaces that row, so
          // reusing a seq overwrites the earlier event.
          return "INSERT OR REPLACE INTO `OBEventItem` (`event_id`,`timestamp`,`seq`,`content`) VALUES (?,?,?,?)";
        }
        
        public void bind(SupportSQLiteStatement stmt, OBEventItem value) {
          stmt.bindString(1, value.getId());
          stmt.bindString(2, value.getTimestamp());
          stmt.bindLong(3, value.getSeq());
          stmt.bindString(4, value.getContent());
        }
      };
    this.__deletionAdapterOfOBEventItem = new EntityDeletionOrUpdateAdapter<OBEventItem>(__db) {
        public String createQuery() {
          return "DELETE FROM `OBEventItem` WHERE `seq` = ?";
        }
        
        public void bind(SupportSQLiteStatement stmt, OBEventItem value) {
          stmt.bindLong(1, value.getSeq());
        }
      };
  }
  
  /**
   * Inserts the whole list in one transaction. If any row fails, the transaction is not marked
   * successful and none of the list is kept; an empty list commits with no change.
   */
  public Object insert(final List<OBEventItem> events, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            MPEventDao_Impl.this.__db.beginTransaction();
            try {
              MPEventDao_Impl.this.__insertionAdapterOfOBEventItem.insert(events);
              MPEventDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              MPEventDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  public Object delete(final OBEventItem event, Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
          public Unit call() throws Exception {
            MPEventDao_Impl.this.__db.beginTransaction();
            try {
              // handle returns the number of rows deleted, which is dropped here. Deleting an item
              // whose seq is not stored changes nothing and raises no error.
              MPEventDao_Impl.this.__deletionAdapterOfOBEventItem.handle(event);
              MPEventDao_Impl.this.__db.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              MPEventDao_Impl.this.__db.endTransaction();
            } 
          }
        }, __continuation);
  }
  
  /**
   * Returns all stored events sorted by seq ascending; rows stored with seq 3, 1, 2 come back as
   * 1, 2, 3. An empty table gives an empty list.
   */
  public Object getAll(Continuation<? super List<OBEventItem>> __continuation) {
    final String _sql = "SELECT * FROM OBEventItem ORDER BY seq";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<OBEventItem>>() {
          public List<OBEventItem> call() throws Exception {
            final Cursor _cursor = DBUtil.query(MPEventDao_Impl.this.__db, _statement, false, null);
            try {
              // Column indexes are resolved once, before the loop, and a missing column throws.
              final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
              final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
              final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
              final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
              final List<OBEventItem> _result = new ArrayList<OBEventItem>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final OBEventItem _item;
                final String _tmpEventId = _cursor.isNull(_cursorIndexOfEventId) ? null : _cursor.getString(_cursorIndexOfEventId);
                final String _tmpTimestamp = _cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getString(_cursorIndexOfTimestamp);
                final int _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
                final String _tmpContent = _cursor.isNull(_cursorIndexOfContent) ? null : _cursor.getString(_cursorIndexOfContent);
                _item = new OBEventItem(_tmpEventId, _tmpTimestamp, _tmpSeq, _tmpContent);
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
   * No type converters are needed, since the columns hold strings and one int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

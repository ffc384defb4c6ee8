/*
 * Reads and writes the notification table through Room, some queries joined with camera_info.
 * Paged reads return Flows from CoroutinesRoom.createFlow, which run the query again whenever an
 * observed table changes. The other reads are blocking one-shot calls. Rows are turned into
 * entities by column name through readNotification and readCamera; nullable columns are read
 * through helpers that check for NULL first. Each write runs in its own transaction, through
 * executeUpdateDelete or the insertion adapter, and joins any transaction the caller already
 * holds.
 */
package com.dortedex.acs.database.notification;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dortedex.acs.database.camera.CameraEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements NotificationDao over the notification table, in the form Room's compiler gives its
 * DAOs. messageType and callState go through NotificationEntityTypeConverters. Joined reads pair
 * each notification with the camera_info rows of its system and camera id, in query order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDao_Impl implements NotificationDao {
  // An inner join, so a notification whose cameraId has no matching camera_info row in its system
  // is left out of joined reads. A notification that matches two camera rows appears with both.
  private static final String JOIN_CAMERA = " join camera_info on (notification.systemDatabaseId = camera_info.system_id) AND (notification.cameraId = camera_info.camera_id) ";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotificationEntity> __insertionAdapterOfNotificationEntity;

  // One converter instance, used for messageType and callState in both directions.
  private final NotificationEntityTypeConverters __notificationEntityTypeConverters = new NotificationEntityTypeConverters();

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationEntity = new EntityInsertionAdapter<NotificationEntity>(__db) {
      @Override
      protected String createQuery() {
        // A clash on id throws instead of replacing. An id of 0 becomes NULL through nullif, so
        // SQLite assigns a new id.
        return "INSERT OR ABORT INTO `notification` (`systemDatabaseId`,`systemId`,`cameraId`,`messageId`,`timestamp`,`isRead`,`message`,`messageType`,`triggerTypeValue`,`callId`,`callState`,`initiationTime`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, NotificationEntity entity) {
        statement.bindLong(1, entity.getSystemDatabaseId());
        // systemId is NOT NULL in the table, so it is bound with no null branch.
        statement.bindString(2, entity.getSystemId());
        bindString(statement, 3, entity.getCameraId());
        bindString(statement, 4, entity.getMessageId());
        statement.bindLong(5, entity.getTimestamp());
        // SQLite has no boolean type, so isRead is stored as 1 or 0.
        statement.bindLong(6, entity.isRead() ? 1 : 0);
        bindString(statement, 7, entity.getMessage());
        // messageType is NOT NULL, so the converter's string is bound directly. callState, on the
        // next lines, goes through the null-aware helper.
        statement.bindString(8, __notificationEntityTypeConverters.messageTypeToString(entity.getMessageType()));
        bindString(statement, 9, entity.getTriggerTypeValue());
        bindString(statement, 10, entity.getCallId());
        bindString(statement, 11, __notificationEntityTypeConverters.callStateToString(entity.getCallState()));
        statement.bindLong(12, entity.getInitiationTime());
        statement.bindLong(13, entity.getId());
      }
    };
  }

  // Binds NULL for a missing string, which plain bindString does not accept.
  private static void bindString(SupportSQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  @Override
  public Flow<List<NotificationEntity>> getAllForSystem(final long systemDatabaseId, final int limit,
      final int offset) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification WHERE notification.systemDatabaseId = (?) order by timestamp desc limit (?) offset (?)", 3);
    _statement.bindLong(1, systemDatabaseId);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    return listFlow(_statement);
  }

  @Override
  public Flow<Map<NotificationEntity, List<CameraEntity>>> getAllWithCamerasForSystem(
      final long systemDatabaseId, final int limit, final int offset) {
    // Like getAllForSystem, but each notification comes with its camera rows, and notifications
    // without a matching camera are left out.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification" + JOIN_CAMERA + " WHERE notification.systemDatabaseId = (?) order by timestamp desc limit (?) offset (?)", 3);
    _statement.bindLong(1, systemDatabaseId);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    // Observes both tables, so a change to a camera re-emits the map too. true runs each query in
    // a transaction.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"notification", "camera_info"}, new Callable<Map<NotificationEntity, List<CameraEntity>>>() {
      @Override
      public Map<NotificationEntity, List<CameraEntity>> call() throws Exception {
        return queryWithCameras(_statement);
      }

      // The statement is kept until the Callable is collected, because the flow may run it many
      // times.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<NotificationEntity>> getAllWithoutCamerasForSystem(final long systemDatabaseId,
      final int limit, final int offset) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification WHERE notification.systemDatabaseId = (?) AND notification.cameraId = 'null' order by timestamp desc limit (?) offset (?)", 3);
    _statement.bindLong(1, systemDatabaseId);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    return listFlow(_statement);
  }

  @Override
  public Flow<List<NotificationEntity>> getAll(final int limit, final int offset) {
    // Pages over the notifications of all systems, newest first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification order by timestamp desc limit (?) offset (?)", 2);
    _statement.bindLong(1, limit);
    _statement.bindLong(2, offset);
    return listFlow(_statement);
  }

  @Override
  public NotificationEntity getWithDatabaseId(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification WHERE id = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final NotificationEntity _result = _cursor.moveToFirst() ? readNotification(_cursor) : null;
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Map<NotificationEntity, List<CameraEntity>> getWithCamera(final long id,
      final String cameraId, final long systemDatabaseId) {
    // Returns an empty map when the notification does not exist or has no matching camera row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification" + JOIN_CAMERA + " WHERE notification.id = ? and notification.cameraId = ? and notification.systemDatabaseId = ?", 3);
    _statement.bindLong(1, id);
    _statement.bindString(2, cameraId);
    _statement.bindLong(3, systemDatabaseId);
    __db.assertNotSuspendingTransaction();
    // A one-shot read, so the statement is released as soon as the read ends.
    try {
      return queryWithCameras(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public long insert(final NotificationEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfNotificationEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<NotificationEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfNotificationEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllForSystems(final List<Long> systemDatabaseIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM notification WHERE notification.systemDatabaseId in (");
    StringUtil.appendPlaceholders(_stringBuilder, systemDatabaseIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (Long _item : systemDatabaseIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    return executeUpdateDelete(_stmt);
  }

  @Override
  public int deleteAllOlderThan(final long limit) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM notification WHERE notification.timestamp < ?");
    _stmt.bindLong(1, limit);
    return executeUpdateDelete(_stmt);
  }

  @Override
  public int markAsRead(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE notification  SET isRead = 1 WHERE notification.id = ?");
    _stmt.bindLong(1, id);
    return executeUpdateDelete(_stmt);
  }

  @Override
  public int markAsRead(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE notification  SET isRead = 1 WHERE notification.id in (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (Long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    return executeUpdateDelete(_stmt);
  }

  @Override
  public int markAsRead(final String messageId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE notification  SET isRead = 1 WHERE notification.messageId = ?");
    _stmt.bindString(1, messageId);
    return executeUpdateDelete(_stmt);
  }

  // Shared by the UPDATE and DELETE methods: runs the statement in its own transaction and returns
  // the count of changed rows.
  private int executeUpdateDelete(SupportSQLiteStatement _stmt) {
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Builds the Flow for the queries that read only notification, so changes to camera_info do not
  // re-emit it.
  private Flow<List<NotificationEntity>> listFlow(final RoomSQLiteQuery _statement) {
    return CoroutinesRoom.createFlow(__db, true, new String[]{"notification"}, new Callable<List<NotificationEntity>>() {
      @Override
      public List<NotificationEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // getCount sizes the list to the full result before the rows are read.
            final List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              _result.add(readNotification(_cursor));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The LinkedHashMap keeps the query's order. Joined rows whose notifications read as equal keys
  // share one entry, and their cameras gather in its list. Example: notification N joined to
  // cameras c1 and c2 gives N → [c1, c2].
  private Map<NotificationEntity, List<CameraEntity>> queryWithCameras(RoomSQLiteQuery _statement) {
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final Map<NotificationEntity, List<CameraEntity>> _result = new LinkedHashMap<NotificationEntity, List<CameraEntity>>();
        while (_cursor.moveToNext()) {
          final NotificationEntity _key = readNotification(_cursor);
          List<CameraEntity> _values = _result.get(_key);
          if (_values == null) {
            _values = new ArrayList<CameraEntity>();
            _result.put(_key, _values);
          }
          _values.add(readCamera(_cursor));
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Columns are found by name. No notification column shares a name with a camera_info column, so
  // in a joined row each lookup finds one column.
  private NotificationEntity readNotification(Cursor _cursor) {
    return new NotificationEntity(
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "systemDatabaseId")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "systemId")),
        readString(_cursor, "cameraId"),
        readString(_cursor, "messageId"),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isRead")) != 0,
        readString(_cursor, "message"),
        __notificationEntityTypeConverters.stringToMessageType(readString(_cursor, "messageType")),
        readString(_cursor, "triggerTypeValue"),
        readString(_cursor, "callId"),
        __notificationEntityTypeConverters.stringToCallState(readString(_cursor, "callState")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "initiationTime")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
  }

  // Fills a camera from a joined row. Nullable columns become null, and 0 or 1 flags become false
  // or true.
  private static CameraEntity readCamera(Cursor _cursor) {
    return new CameraEntity(
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "system_id")),
        readString(_cursor, "camera_id"),
        readString(_cursor, "name"),
        readString(_cursor, "model"),
        readString(_cursor, "manufacturer"),
        readInt(_cursor, "status"),
        readBoolean(_cursor, "has_speaker"),
        readBoolean(_cursor, "live_view_access"),
        readBoolean(_cursor, "playback_view_access"),
        readBoolean(_cursor, "has_ptz"),
        readBoolean(_cursor, "has_ptz_access"),
        readBoolean(_cursor, "has_speak_privilege"),
        readBoolean(_cursor, "has_export_privilege"),
        readBoolean(_cursor, "has_snapshot_privilege"),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "_id")));
  }

  // Checks for NULL first, so a null column gives null rather than a value from the cursor.
  private static String readString(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  // getInt returns 0 for NULL, which would make a missing value look like a real 0, so NULL is
  // checked first.
  private static Integer readInt(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }

  // NULL stays null; any nonzero value reads as true.
  private static Boolean readBoolean(Cursor _cursor, String column) {
    final Integer _value = readInt(_cursor, column);
    return _value == null ? null : _value != 0;
  }

  // Only @ProvidedTypeConverter classes are listed here; NotificationEntityTypeConverters is
  // created by this DAO itself.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

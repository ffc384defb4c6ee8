/*
 * Maps SystemInfoEntity objects to and from rows of user_system_info using Room's adapter, cursor
 * and flow helpers. The constructor builds two adapters that bind entity fields to numbered
 * placeholders through bindString and bindBoolean, so null fields become SQL NULL. Inserts and the
 * update go through those adapters, while the deletes compile their own statements and share
 * executeUpdateDelete. Every read wraps its query in a Room flow keyed on the table, and
 * readEntity turns each cursor row back into an entity, so the column names written and read must
 * match. Each blocking write begins and ends its own transaction, so one call commits or rolls
 * back as a whole.
 */
package com.dortedex.acs.database.system;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements SystemInfoDao over user_system_info, in the form Room's compiler gives its DAOs. Writes
 * are blocking and each runs in its own transaction; reads are Flows that run again when the table
 * changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SystemInfoDao_Impl implements SystemInfoDao {
  // The database that every adapter, statement and flow in this class runs against; each write
  // begins and ends a transaction on it.
  private final RoomDatabase __db;

  // Built once and shared by both insert overloads; its statement is INSERT OR REPLACE, so a row
  // whose key already exists is replaced rather than rejected.
  private final EntityInsertionAdapter<SystemInfoEntity> __insertionAdapterOfSystemInfoEntity;

  // Used only by update; it rewrites all fourteen columns of the row chosen by the entity's
  // database id.
  private final EntityDeletionOrUpdateAdapter<SystemInfoEntity> __updateAdapterOfSystemInfoEntity;

  // Only stores the database and builds the two adapters; no SQL runs until a DAO method is
  // called.
  public SystemInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSystemInfoEntity = new EntityInsertionAdapter<SystemInfoEntity>(__db) {
      @Override
      protected String createQuery() {
        // The last placeholder goes through nullif, so a database id of 0 is written as NULL and
        // any other id is written as given. Example: an entity with id 0 binds NULL for _id, while
        // one with id 5 replaces row 5 if it exists.
        return "INSERT OR REPLACE INTO `user_system_info` (`name`,`nbr_of_cameras`,`address`,`port`,`version`,`server_display_version`,`system_id`,`fingerprint`,`custom_ca_fingerprint`,`remote_system_id`,`uses_default_cert`,`is_port_mapped`,`time_zone`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, SystemInfoEntity entity) {
        // Placeholder indexes follow the column list in the query one to one; adding or moving a
        // column means renumbering here and in bindColumns.
        bindString(statement, 1, entity.getName());
        // Boxed numbers are checked for null first, because bindLong takes a primitive and
        // unboxing null would throw NullPointerException.
        if (entity.getNbrOfCameras() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getNbrOfCameras());
        }
        bindString(statement, 3, entity.getAddress());
        if (entity.getPort() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getPort());
        }
        bindString(statement, 5, entity.getApiVersion());
        bindString(statement, 6, entity.getServerDisplayVersion());
        bindString(statement, 7, entity.getSystemId());
        bindString(statement, 8, entity.getFingerprint());
        bindString(statement, 9, entity.getCustomCAFingerprint());
        bindString(statement, 10, entity.getRemoteSystemId());
        bindBoolean(statement, 11, entity.getUsesDefaultCert());
        bindBoolean(statement, 12, entity.isPortMapped());
        bindString(statement, 13, entity.getTimeZone());
        // Always bound as a number, never as NULL; the nullif in the query is what maps 0.
        statement.bindLong(14, entity.getDatabaseId());
      }
    };
    this.__updateAdapterOfSystemInfoEntity = new EntityDeletionOrUpdateAdapter<SystemInfoEntity>(__db) {
      @Override
      protected String createQuery() {
        // Placeholder 14 sets _id and placeholder 15 selects the row, both taken from the same
        // getter, so the key is written back unchanged. OR ABORT makes a constraint failure undo
        // this statement and raise an error.
        return "UPDATE OR ABORT `user_system_info` SET `name` = ?,`nbr_of_cameras` = ?,`address` = ?,`port` = ?,`version` = ?,`server_display_version` = ?,`system_id` = ?,`fingerprint` = ?,`custom_ca_fingerprint` = ?,`remote_system_id` = ?,`uses_default_cert` = ?,`is_port_mapped` = ?,`time_zone` = ?,`_id` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, SystemInfoEntity entity) {
        // Reuses the insert order for placeholders 1 to 14.
        bindColumns(statement, entity);
        // The WHERE key; an entity whose id matches no row changes nothing and handle returns 0.
        statement.bindLong(15, entity.getDatabaseId());
      }
    };
  }

  // The columns 1..14 in the order of the insert and update statements.
  private static void bindColumns(SupportSQLiteStatement statement, SystemInfoEntity entity) {
    bindString(statement, 1, entity.getName());
    if (entity.getNbrOfCameras() == null) {
      statement.bindNull(2);
    } else {
      statement.bindLong(2, entity.getNbrOfCameras());
    }
    bindString(statement, 3, entity.getAddress());
    if (entity.getPort() == null) {
      statement.bindNull(4);
    } else {
      statement.bindLong(4, entity.getPort());
    }
    bindString(statement, 5, entity.getApiVersion());
    bindString(statement, 6, entity.getServerDisplayVersion());
    bindString(statement, 7, entity.getSystemId());
    bindString(statement, 8, entity.getFingerprint());
    bindString(statement, 9, entity.getCustomCAFingerprint());
    bindString(statement, 10, entity.getRemoteSystemId());
    bindBoolean(statement, 11, entity.getUsesDefaultCert());
    bindBoolean(statement, 12, entity.isPortMapped());
    bindString(statement, 13, entity.getTimeZone());
    statement.bindLong(14, entity.getDatabaseId());
  }

  // Lets each nullable string field be bound in one call, choosing NULL or the text.
  private static void bindString(SupportSQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // Nullable Booleans are stored as NULL, 1 or 0.
  private static void bindBoolean(SupportSQLiteStatement statement, int index, Boolean value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      // Example: true binds 1 and false binds 0; readEntity reads any nonzero value back as true.
      statement.bindLong(index, value ? 1 : 0);
    }
  }

  // Returns the row id from insertAndReturnId. If the insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the write back.
  @Override
  public long insert(final SystemInfoEntity systemInfoEntity) {
    // Room's check that this blocking call is not made inside a suspending transaction; the other
    // blocking writes begin the same way.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSystemInfoEntity.insertAndReturnId(systemInfoEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows changed, 0 when no row has the entity's id.
  @Override
  public int update(final SystemInfoEntity systemInfoEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfSystemInfoEntity.handle(systemInfoEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // All entities go in under one transaction, so if one insert throws none of the list is kept;
  // the returned ids follow the order of the input list.
  @Override
  public List<Long> insert(final List<SystemInfoEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfSystemInfoEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Local systems are rows without a remote_system_id; getAllRemote selects exactly the other
  // rows, so the two together cover getAll.
  @Override
  public Flow<List<SystemInfoEntity>> getAllLocal() {
    return listFlow("SELECT * FROM user_system_info WHERE remote_system_id IS NULL");
  }

  @Override
  public Flow<List<SystemInfoEntity>> getAllRemote() {
    return listFlow("SELECT * FROM user_system_info WHERE remote_system_id IS NOT NULL");
  }

  @Override
  public Flow<List<SystemInfoEntity>> getAll() {
    return listFlow("SELECT * FROM user_system_info");
  }

  // Emits the row count again after each change to the table, and falls back to 0 if the cursor is
  // empty or the value is NULL.
  @Override
  public Flow<Integer> getCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM user_system_info", 0);
    // The false argument runs the query outside a transaction; the table array is what Room
    // watches to decide when to call again.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"user_system_info"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<SystemInfoEntity> getSystemWithDatabaseId(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_system_info WHERE _id = ?", 1);
    // Bound once here and reused on every rerun of the flow.
    _statement.bindLong(1, id);
    return singleFlow(_statement);
  }

  @Override
  public Flow<SystemInfoEntity> getRemoteSystem(final String remoteSystemId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_system_info WHERE remote_system_id = ?", 1);
    // A null id binds NULL, and because = NULL is never true in SQL, the flow then emits null.
    if (remoteSystemId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, remoteSystemId);
    }
    return singleFlow(_statement);
  }

  @Override
  public int deleteAllRemote() {
    __db.assertNotSuspendingTransaction();
    // A new statement is compiled on each call; executeUpdateDelete closes it.
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM user_system_info WHERE remote_system_id IS NOT NULL");
    return executeUpdateDelete(_stmt);
  }

  @Override
  public int delete(final long systemDatabaseId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM user_system_info WHERE _id = ?");
    _stmt.bindLong(1, systemDatabaseId);
    return executeUpdateDelete(_stmt);
  }

  @Override
  public int deleteRemote(final List<String> remoteSystemIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM user_system_info WHERE remote_system_id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, remoteSystemIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : remoteSystemIds) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    return executeUpdateDelete(_stmt);
  }

  // Runs a compiled statement in its own transaction and returns the row count it reports. The
  // finally block closes the statement before ending the transaction, so the statement is closed
  // even when execution throws.
  private int executeUpdateDelete(SupportSQLiteStatement _stmt) {
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      closeStatement(_stmt);
      __db.endTransaction();
    }
  }

  // An IOException from close is dropped, so it cannot replace the result or an exception already
  // thrown by executeUpdateDelete.
  private static void closeStatement(SupportSQLiteStatement _stmt) {
    try {
      _stmt.close();
    } catch (IOException ignored) {
    }
  }

  // Shared by the three list queries. Each call acquires its own statement, so flows from separate
  // calls share no state; an empty table emits an empty list, not null.
  private Flow<List<SystemInfoEntity>> listFlow(String _sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"user_system_info"}, new Callable<List<SystemInfoEntity>>() {
      @Override
      public List<SystemInfoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Presized to the cursor's row count, so adding the rows does not grow the list.
          final List<SystemInfoEntity> _result = new ArrayList<SystemInfoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the first matching row, or null when none matches.
  private Flow<SystemInfoEntity> singleFlow(final RoomSQLiteQuery _statement) {
    // Unlike listFlow, the caller acquires and binds the statement; this method only wires it into
    // the flow and releases it when the callable is collected.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"user_system_info"}, new Callable<SystemInfoEntity>() {
      @Override
      public SystemInfoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? readEntity(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Column indexes are looked up by name on each call, so the result does not depend on the column
  // order of SELECT *, only on the names matching the ones the adapters write. A missing column
  // makes getColumnIndexOrThrow throw IllegalArgumentException.
  private static SystemInfoEntity readEntity(Cursor _cursor) {
    final int _cursorIndexOfNbrOfCameras = CursorUtil.getColumnIndexOrThrow(_cursor, "nbr_of_cameras");
    final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
    final int _cursorIndexOfUsesDefaultCert = CursorUtil.getColumnIndexOrThrow(_cursor, "uses_default_cert");
    final int _cursorIndexOfIsPortMapped = CursorUtil.getColumnIndexOrThrow(_cursor, "is_port_mapped");
    final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
    // Arguments follow the entity constructor's order, with the database id last. Nullable numbers
    // and flags become null when their column is NULL, and a flag is true for any nonzero value.
    return new SystemInfoEntity(
        readString(_cursor, "name"),
        _cursor.isNull(_cursorIndexOfNbrOfCameras) ? null : _cursor.getInt(_cursorIndexOfNbrOfCameras),
        readString(_cursor, "address"),
        _cursor.isNull(_cursorIndexOfPort) ? null : _cursor.getLong(_cursorIndexOfPort),
        readString(_cursor, "version"),
        readString(_cursor, "server_display_version"),
        readString(_cursor, "system_id"),
        readString(_cursor, "fingerprint"),
        readString(_cursor, "custom_ca_fingerprint"),
        readString(_cursor, "remote_system_id"),
        _cursor.isNull(_cursorIndexOfUsesDefaultCert) ? null : _cursor.getInt(_cursorIndexOfUsesDefaultCert) != 0,
        _cursor.isNull(_cursorIndexOfIsPortMapped) ? null : _cursor.getInt(_cursorIndexOfIsPortMapped) != 0,
        readString(_cursor, "time_zone"),
        _cursor.getLong(_cursorIndexOfDatabaseId));
  }

  // Same null rule as the numeric columns: a NULL column gives null, not an empty string.
  private static String readString(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  // An empty list: none of the columns here needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

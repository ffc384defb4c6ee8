/*
 * Reads and writes camera rows in the camera_info table and, when reading, attaches each camera's
 * dewarp_info and media_profile rows. Writes run at once on the calling thread, each inside its
 * own transaction. Reads return Flows that re-run their query whenever a watched table changes.
 * Every relational read follows the same path: query camera_info, collect the distinct non-null
 * camera_id values into two maps of empty lists, fill those lists with one IN query per child
 * table, then rewind the cursor and build one combined object per row. Nullable Boolean fields are
 * stored as 1, 0 or NULL, and on reading any nonzero integer means true.
 */
package com.dortedex.acs.database.camera;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dortedex.acs.database.dewarp.DewarpInfoEntity;
import com.dortedex.acs.database.mediaprofile.MediaProfileEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;

/**
 * The class holds the database and a single insertion adapter and has no other mutable state.
 * Per-query state lives in locals and in each Flow's Callable, so one instance can serve many
 * concurrent callers.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CameraDao_Impl implements CameraDao {
  // Shared by every method for compiling statements, opening transactions and tracking table
  // changes. The Flows use that change tracking to know when to re-run their queries.
  private final RoomDatabase __db;
  // Built once in the constructor and reused by both insert overloads. Its createQuery and bind
  // methods together fix the column order that every write depends on.
  private final EntityInsertionAdapter<CameraEntity> __insertionAdapterOfCameraEntity;
  // Only stores the database and builds the adapter; nothing is read or written until a DAO method
  // is called.
  public CameraDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCameraEntity = new EntityInsertionAdapter<CameraEntity>(__db) {
      @Override
      protected String createQuery() {
        // The column list and the fifteen placeholders must stay in the same order as the bind
        // calls below. OR REPLACE replaces an existing row when the new row conflicts with it on a
        // unique key instead of failing. nullif(?, 0) turns a bound id of 0 into NULL, so an
        // entity whose id is 0 is written without an explicit _id, while any nonzero id is written
        // as given.
        return "INSERT OR REPLACE INTO `camera_info` (`system_id`,`camera_id`,`name`,`model`,`manufacturer`,`status`,`has_speaker`,`live_view_access`,`playback_view_access`,`has_ptz`,`has_ptz_access`,`has_speak_privilege`,`has_export_privilege`,`has_snapshot_privilege`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CameraEntity entity) {
        // The system id is a primitive long, so it is always bound and never written as NULL.
        statement.bindLong(1, entity.getSystemDatabaseId());
        // Each nullable String is bound as SQL NULL when absent, because a null value cannot be
        // passed to bindString.
        if (entity.getCameraId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCameraId());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getModel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getModel());
        }
        if (entity.getManufacturer() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getManufacturer());
        }
        // Status is a nullable Integer, bound as a long when present and as NULL otherwise.
        if (entity.getStatus() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getStatus());
        }
        final Integer _tmp;
        // Nullable Boolean to nullable integer: true becomes 1, false becomes 0 and null stays
        // null. For example, hasSpeaker = false binds 0 to placeholder 7, and hasSpeaker = null
        // binds NULL. The same three-way mapping repeats for the seven flags after this one.
        _tmp = entity.getHasSpeaker() == null ? null : (entity.getHasSpeaker() ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        final Integer _tmp_1;
        // Live view access goes to placeholder 8, which is the live_view_access column, not a has_
        // prefixed column.
        _tmp_1 = entity.getHasLiveViewAccess() == null ? null : (entity.getHasLiveViewAccess() ? 1 : 0);
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = entity.getHasPlaybackViewAccess() == null ? null : (entity.getHasPlaybackViewAccess() ? 1 : 0);
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_2);
        }
        final Integer _tmp_3;
        // The entity's PTZ flag is stored in the has_ptz column; the read paths load it back into
        // the value they name PTZ capability.
        _tmp_3 = entity.getHasPtz() == null ? null : (entity.getHasPtz() ? 1 : 0);
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_3);
        }
        final Integer _tmp_4;
        _tmp_4 = entity.getHasPtzAccess() == null ? null : (entity.getHasPtzAccess() ? 1 : 0);
        if (_tmp_4 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_4);
        }
        final Integer _tmp_5;
        _tmp_5 = entity.getHasSpeakPrivilege() == null ? null : (entity.getHasSpeakPrivilege() ? 1 : 0);
        if (_tmp_5 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_5);
        }
        final Integer _tmp_6;
        _tmp_6 = entity.getHasExportPrivilege() == null ? null : (entity.getHasExportPrivilege() ? 1 : 0);
        if (_tmp_6 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_6);
        }
        final Integer _tmp_7;
        _tmp_7 = entity.getHasSnapshotPrivilege() == null ? null : (entity.getHasSnapshotPrivilege() ? 1 : 0);
        if (_tmp_7 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_7);
        }
        // The id is bound last because _id is the fifteenth column, and it is the value that
        // nullif(?, 0) checks.
        statement.bindLong(15, entity.getId());
      }
    };
  }

  @Override
  public long insert(final CameraEntity entity) {
    // Throws if this blocking insert is called inside a coroutine transaction, where it could
    // block the thread that transaction depends on.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row. The transaction is marked successful
      // only after the insert returns, so an exception rolls the write back in the finally block.
      long _result = __insertionAdapterOfCameraEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<CameraEntity> entities) {
    // Same guard as the single insert, because this overload also blocks the calling thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in under one transaction, so either every row is written or none is. The
      // returned ids follow the order of the input list; for example, three entities give three
      // ids in the same order.
      List<Long> _result = __insertionAdapterOfCameraEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<CameraEntityWithDewarpInfoAndMediaProfiles> get(final long systemDatabaseId,
      final String cameraId) {
    // Matches on both the system and the camera id. Only the first matching row is used further
    // down, so at most one camera comes out per emission.
    final String _sql = "SELECT * FROM camera_info WHERE system_id = ? AND camera_id = ?";
    // Takes a pooled query object sized for exactly two arguments. It is released back to the pool
    // only in finalize, because the Flow re-runs the same bound query each time a watched table
    // changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire( _sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, systemDatabaseId);
    _argIndex = 2;
    // Argument 2 is the camera id; argument 1 was the system id bound just above.
    _statement.bindString(_argIndex, cameraId);
    // The true flag runs each evaluation inside a transaction. The three table names are the
    // tables whose changes trigger a re-run, so an edit to dewarp_info or media_profile also makes
    // the Flow emit a fresh result.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"dewarp_info","media_profile","camera_info"}, new Callable<CameraEntityWithDewarpInfoAndMediaProfiles>() {
      @Override
      public CameraEntityWithDewarpInfoAndMediaProfiles call() throws Exception {
        // One transaction covers the camera query and both relation queries, so all three reads
        // see the same state of the database.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Column positions are looked up by name because the query is SELECT *. A missing
            // column throws here instead of producing a half-filled entity.
            final int _cursorIndexOfSystemDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "system_id");
            final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfHasSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "has_speaker");
            final int _cursorIndexOfHasLiveViewAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "live_view_access");
            final int _cursorIndexOfHasPlaybackViewAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_view_access");
            final int _cursorIndexOfHasPtzCapability = CursorUtil.getColumnIndexOrThrow(_cursor, "has_ptz");
            final int _cursorIndexOfHasPtzAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "has_ptz_access");
            final int _cursorIndexOfHasSpeakPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "has_speak_privilege");
            final int _cursorIndexOfHasExportPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "has_export_privilege");
            final int _cursorIndexOfHasSnapshotPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "has_snapshot_privilege");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            // Each map goes from a camera_id to the list that will hold that camera's child rows.
            // The keys are filled in the first cursor pass and the lists are filled by the two
            // fetch helpers.
            final HashMap<String, ArrayList<DewarpInfoEntity>> _collectionDewarpInfo = new HashMap<String, ArrayList<DewarpInfoEntity>>();
            final HashMap<String, ArrayList<MediaProfileEntity>> _collectionMediaProfile = new HashMap<String, ArrayList<MediaProfileEntity>>();
            // The first pass over all rows only collects keys. Rows whose camera_id is NULL add no
            // key and later get an empty list of their own.
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getString(_cursorIndexOfCameraId);
              }
              // The containsKey check keeps one list per distinct camera_id. If two rows share a
              // camera_id, they end up sharing that same list instance.
              if (_tmpKey != null && !_collectionDewarpInfo.containsKey(_tmpKey)) {
                _collectionDewarpInfo.put(_tmpKey, new ArrayList<DewarpInfoEntity>());
              }
              final String _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getString(_cursorIndexOfCameraId);
              }
              if (_tmpKey_1 != null && !_collectionMediaProfile.containsKey(_tmpKey_1)) {
                _collectionMediaProfile.put(_tmpKey_1, new ArrayList<MediaProfileEntity>());
              }
            }
            // Rewinds to before the first row, so the building code below starts again at row 0.
            // Without this the cursor would already be past the last row.
            _cursor.moveToPosition(-1);
            // Both helpers run before any result object is built, so every list in the maps is
            // complete before it is handed out.
            __fetchRelationshipdewarpInfoAscomAxisAcsDatabaseDewarpDewarpInfoEntity(_collectionDewarpInfo);
            __fetchRelationshipmediaProfileAscomAxisAcsDatabaseMediaprofileMediaProfileEntity(_collectionMediaProfile);
            final CameraEntityWithDewarpInfoAndMediaProfiles _result;
            // Builds only the first row. If the query matches nothing, the Flow emits null; any
            // further matching rows are ignored.
            if (_cursor.moveToFirst()) {
              final CameraEntity _tmpCameraEntity;
              final long _tmpSystemDatabaseId;
              // The system id and _id are read as primitives with no null check, unlike the
              // nullable columns that follow.
              _tmpSystemDatabaseId = _cursor.getLong(_cursorIndexOfSystemDatabaseId);
              final String _tmpCameraId;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpCameraId = null;
              } else {
                _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmpModel;
              if (_cursor.isNull(_cursorIndexOfModel)) {
                _tmpModel = null;
              } else {
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
              }
              final String _tmpManufacturer;
              if (_cursor.isNull(_cursorIndexOfManufacturer)) {
                _tmpManufacturer = null;
              } else {
                _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
              }
              final Integer _tmpStatus;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                // Status stays null for a NULL column; otherwise it is read as an int.
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              }
              final Boolean _tmpHasSpeaker;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfHasSpeaker)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfHasSpeaker);
              }
              // Any nonzero value reads as true. For example, a stored 2 gives true, 0 gives false
              // and NULL gives null, so a write followed by a read keeps true, false and null as
              // they were.
              _tmpHasSpeaker = _tmp == null ? null : _tmp != 0;
              final Boolean _tmpHasLiveViewAccess;
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfHasLiveViewAccess)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasLiveViewAccess);
              }
              _tmpHasLiveViewAccess = _tmp_1 == null ? null : _tmp_1 != 0;
              final Boolean _tmpHasPlaybackViewAccess;
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfHasPlaybackViewAccess)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasPlaybackViewAccess);
              }
              _tmpHasPlaybackViewAccess = _tmp_2 == null ? null : _tmp_2 != 0;
              final Boolean _tmpHasPtzCapability;
              final Integer _tmp_3;
              if (_cursor.isNull(_cursorIndexOfHasPtzCapability)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasPtzCapability);
              }
              _tmpHasPtzCapability = _tmp_3 == null ? null : _tmp_3 != 0;
              final Boolean _tmpHasPtzAccess;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfHasPtzAccess)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasPtzAccess);
              }
              _tmpHasPtzAccess = _tmp_4 == null ? null : _tmp_4 != 0;
              final Boolean _tmpHasSpeakPrivilege;
              final Integer _tmp_5;
              if (_cursor.isNull(_cursorIndexOfHasSpeakPrivilege)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasSpeakPrivilege);
              }
              _tmpHasSpeakPrivilege = _tmp_5 == null ? null : _tmp_5 != 0;
              final Boolean _tmpHasExportPrivilege;
              final Integer _tmp_6;
              if (_cursor.isNull(_cursorIndexOfHasExportPrivilege)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasExportPrivilege);
              }
              _tmpHasExportPrivilege = _tmp_6 == null ? null : _tmp_6 != 0;
              final Boolean _tmpHasSnapshotPrivilege;
              final Integer _tmp_7;
              if (_cursor.isNull(_cursorIndexOfHasSnapshotPrivilege)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getInt(_cursorIndexOfHasSnapshotPrivilege);
              }
              _tmpHasSnapshotPrivilege = _tmp_7 == null ? null : _tmp_7 != 0;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              // The constructor arguments follow the column order of the table, with _id last,
              // matching the order used by the insert binding.
              _tmpCameraEntity = new CameraEntity(_tmpSystemDatabaseId,_tmpCameraId,_tmpName,_tmpModel,_tmpManufacturer,_tmpStatus,_tmpHasSpeaker,_tmpHasLiveViewAccess,_tmpHasPlaybackViewAccess,_tmpHasPtzCapability,_tmpHasPtzAccess,_tmpHasSpeakPrivilege,_tmpHasExportPrivilege,_tmpHasSnapshotPrivilege,_tmpId);
              final ArrayList<DewarpInfoEntity> _tmpDewarpInfoEntitiesList;
              final String _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getString(_cursorIndexOfCameraId);
              }
              // A non-null key is always in the map because the first pass added it. The lookup
              // therefore returns the filled list, which may be empty when the camera has no
              // dewarp rows.
              if (_tmpKey_2 != null) {
                _tmpDewarpInfoEntitiesList = _collectionDewarpInfo.get(_tmpKey_2);
              } else {
                // A camera with a NULL camera_id cannot match any child row, so it gets a fresh
                // empty list instead of a missing one.
                _tmpDewarpInfoEntitiesList = new ArrayList<DewarpInfoEntity>();
              }
              final ArrayList<MediaProfileEntity> _tmpMediaProfileEntitiesList;
              final String _tmpKey_3;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey_3 = null;
              } else {
                _tmpKey_3 = _cursor.getString(_cursorIndexOfCameraId);
              }
              if (_tmpKey_3 != null) {
                _tmpMediaProfileEntitiesList = _collectionMediaProfile.get(_tmpKey_3);
              } else {
                _tmpMediaProfileEntitiesList = new ArrayList<MediaProfileEntity>();
              }
              // Combines the camera with its two child lists. Those lists are the same objects
              // held in the maps, not copies.
              _result = new CameraEntityWithDewarpInfoAndMediaProfiles(_tmpCameraEntity,_tmpDewarpInfoEntitiesList,_tmpMediaProfileEntitiesList);
            } else {
              _result = null;
            }
            // The transaction is marked successful before returning. If any step above throws,
            // endTransaction rolls it back and the exception reaches the Flow's collector.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed before the transaction ends, because this inner finally runs
            // first.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query object only when the Callable is garbage collected. Releasing
        // it after each call would break the next re-run, which binds nothing and reuses the
        // statement as it stands.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<CameraEntityWithDewarpInfoAndMediaProfiles>> get(final long systemDatabaseId,
      final List<String> cameraIds) {
    // Builds the SQL text at call time because the number of IN placeholders depends on how many
    // camera ids are passed.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM camera_info WHERE system_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND camera_id in (");
    final int _inputSize = cameraIds.size();
    // Adds one placeholder per camera id. For example, with three ids the SQL becomes "...
    // system_id = ? AND camera_id in (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Counts one argument for the system id plus one per camera id: three ids give 4 arguments,
    // bound at indices 1 to 4.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, systemDatabaseId);
    _argIndex = 2;
    // Ids are bound in list order from index 2 onward. A duplicate id just repeats a placeholder
    // value and does not duplicate result rows.
    for (String _item : cameraIds) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    // The same three tables are watched as in the single-camera read, so a change to any camera,
    // dewarp or media profile row re-runs this query.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"dewarp_info","media_profile","camera_info"}, new Callable<List<CameraEntityWithDewarpInfoAndMediaProfiles>>() {
      @Override
      public List<CameraEntityWithDewarpInfoAndMediaProfiles> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfSystemDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "system_id");
            final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfHasSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "has_speaker");
            final int _cursorIndexOfHasLiveViewAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "live_view_access");
            final int _cursorIndexOfHasPlaybackViewAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_view_access");
            final int _cursorIndexOfHasPtzCapability = CursorUtil.getColumnIndexOrThrow(_cursor, "has_ptz");
            final int _cursorIndexOfHasPtzAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "has_ptz_access");
            final int _cursorIndexOfHasSpeakPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "has_speak_privilege");
            final int _cursorIndexOfHasExportPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "has_export_privilege");
            final int _cursorIndexOfHasSnapshotPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "has_snapshot_privilege");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final HashMap<String, ArrayList<DewarpInfoEntity>> _collectionDewarpInfo = new HashMap<String, ArrayList<DewarpInfoEntity>>();
            final HashMap<String, ArrayList<MediaProfileEntity>> _collectionMediaProfile = new HashMap<String, ArrayList<MediaProfileEntity>>();
            // The first pass collects the distinct non-null camera ids, used as keys for both
            // relation fetches.
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getString(_cursorIndexOfCameraId);
              }
              if (_tmpKey != null && !_collectionDewarpInfo.containsKey(_tmpKey)) {
                _collectionDewarpInfo.put(_tmpKey, new ArrayList<DewarpInfoEntity>());
              }
              final String _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getString(_cursorIndexOfCameraId);
              }
              if (_tmpKey_1 != null && !_collectionMediaProfile.containsKey(_tmpKey_1)) {
                _collectionMediaProfile.put(_tmpKey_1, new ArrayList<MediaProfileEntity>());
              }
            }
            // Rewinds so that the building loop below visits every row again from the start.
            _cursor.moveToPosition(-1);
            // Child rows are loaded in at most one query per table for the whole result, instead
            // of one query per camera.
            __fetchRelationshipdewarpInfoAscomAxisAcsDatabaseDewarpDewarpInfoEntity(_collectionDewarpInfo);
            __fetchRelationshipmediaProfileAscomAxisAcsDatabaseMediaprofileMediaProfileEntity(_collectionMediaProfile);
            // Sizes the result list to the row count, so each row of the cursor becomes exactly
            // one element.
            final List<CameraEntityWithDewarpInfoAndMediaProfiles> _result = new ArrayList<CameraEntityWithDewarpInfoAndMediaProfiles>(_cursor.getCount());
            // The second pass builds one combined object per row, in cursor order. The order
            // follows the database's row order, because the SQL has no ORDER BY.
            while (_cursor.moveToNext()) {
              final CameraEntityWithDewarpInfoAndMediaProfiles _item_1;
              final CameraEntity _tmpCameraEntity;
              final long _tmpSystemDatabaseId;
              _tmpSystemDatabaseId = _cursor.getLong(_cursorIndexOfSystemDatabaseId);
              final String _tmpCameraId;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpCameraId = null;
              } else {
                _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmpModel;
              if (_cursor.isNull(_cursorIndexOfModel)) {
                _tmpModel = null;
              } else {
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
              }
              final String _tmpManufacturer;
              if (_cursor.isNull(_cursorIndexOfManufacturer)) {
                _tmpManufacturer = null;
              } else {
                _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
              }
              final Integer _tmpStatus;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              }
              final Boolean _tmpHasSpeaker;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfHasSpeaker)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfHasSpeaker);
              }
              _tmpHasSpeaker = _tmp == null ? null : _tmp != 0;
              final Boolean _tmpHasLiveViewAccess;
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfHasLiveViewAccess)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasLiveViewAccess);
              }
              _tmpHasLiveViewAccess = _tmp_1 == null ? null : _tmp_1 != 0;
              final Boolean _tmpHasPlaybackViewAccess;
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfHasPlaybackViewAccess)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasPlaybackViewAccess);
              }
              _tmpHasPlaybackViewAccess = _tmp_2 == null ? null : _tmp_2 != 0;
              final Boolean _tmpHasPtzCapability;
              final Integer _tmp_3;
              if (_cursor.isNull(_cursorIndexOfHasPtzCapability)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasPtzCapability);
              }
              _tmpHasPtzCapability = _tmp_3 == null ? null : _tmp_3 != 0;
              final Boolean _tmpHasPtzAccess;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfHasPtzAccess)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasPtzAccess);
              }
              _tmpHasPtzAccess = _tmp_4 == null ? null : _tmp_4 != 0;
              final Boolean _tmpHasSpeakPrivilege;
              final Integer _tmp_5;
              if (_cursor.isNull(_cursorIndexOfHasSpeakPrivilege)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasSpeakPrivilege);
              }
              _tmpHasSpeakPrivilege = _tmp_5 == null ? null : _tmp_5 != 0;
              final Boolean _tmpHasExportPrivilege;
              final Integer _tmp_6;
              if (_cursor.isNull(_cursorIndexOfHasExportPrivilege)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasExportPrivilege);
              }
              _tmpHasExportPrivilege = _tmp_6 == null ? null : _tmp_6 != 0;
              final Boolean _tmpHasSnapshotPrivilege;
              final Integer _tmp_7;
              if (_cursor.isNull(_cursorIndexOfHasSnapshotPrivilege)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getInt(_cursorIndexOfHasSnapshotPrivilege);
              }
              _tmpHasSnapshotPrivilege = _tmp_7 == null ? null : _tmp_7 != 0;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _tmpCameraEntity = new CameraEntity(_tmpSystemDatabaseId,_tmpCameraId,_tmpName,_tmpModel,_tmpManufacturer,_tmpStatus,_tmpHasSpeaker,_tmpHasLiveViewAccess,_tmpHasPlaybackViewAccess,_tmpHasPtzCapability,_tmpHasPtzAccess,_tmpHasSpeakPrivilege,_tmpHasExportPrivilege,_tmpHasSnapshotPrivilege,_tmpId);
              final ArrayList<DewarpInfoEntity> _tmpDewarpInfoEntitiesList;
              final String _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getString(_cursorIndexOfCameraId);
              }
              // The key comes from the current row's camera_id, so each item receives the list
              // collected for its own camera id.
              if (_tmpKey_2 != null) {
                _tmpDewarpInfoEntitiesList = _collectionDewarpInfo.get(_tmpKey_2);
              } else {
                _tmpDewarpInfoEntitiesList = new ArrayList<DewarpInfoEntity>();
              }
              final ArrayList<MediaProfileEntity> _tmpMediaProfileEntitiesList;
              final String _tmpKey_3;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey_3 = null;
              } else {
                _tmpKey_3 = _cursor.getString(_cursorIndexOfCameraId);
              }
              if (_tmpKey_3 != null) {
                _tmpMediaProfileEntitiesList = _collectionMediaProfile.get(_tmpKey_3);
              } else {
                _tmpMediaProfileEntitiesList = new ArrayList<MediaProfileEntity>();
              }
              _item_1 = new CameraEntityWithDewarpInfoAndMediaProfiles(_tmpCameraEntity,_tmpDewarpInfoEntitiesList,_tmpMediaProfileEntitiesList);
              // The result list is new on every evaluation, so earlier emissions are not changed
              // by later ones.
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            // An empty id list or no matches gives an empty list, not null.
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

  @Override
  public Flow<List<CameraEntityWithDewarpInfoAndMediaProfiles>> getAllForSystem(
      final long systemDatabaseId) {
    // Selects every camera of one system. The building logic below is the same as in the list read
    // by ids.
    final String _sql = "SELECT * FROM camera_info WHERE system_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire( _sql, 1);
    int _argIndex = 1;
    // This is the only argument, because the SQL has a single placeholder.
    _statement.bindLong(_argIndex, systemDatabaseId);
    // Re-runs on changes to any of the three tables, even changes to rows from other systems,
    // because it watches whole tables.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"dewarp_info","media_profile","camera_info"}, new Callable<List<CameraEntityWithDewarpInfoAndMediaProfiles>>() {
      @Override
      public List<CameraEntityWithDewarpInfoAndMediaProfiles> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfSystemDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "system_id");
            final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfHasSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "has_speaker");
            final int _cursorIndexOfHasLiveViewAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "live_view_access");
            final int _cursorIndexOfHasPlaybackViewAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_view_access");
            final int _cursorIndexOfHasPtzCapability = CursorUtil.getColumnIndexOrThrow(_cursor, "has_ptz");
            final int _cursorIndexOfHasPtzAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "has_ptz_access");
            final int _cursorIndexOfHasSpeakPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "has_speak_privilege");
            final int _cursorIndexOfHasExportPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "has_export_privilege");
            final int _cursorIndexOfHasSnapshotPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "has_snapshot_privilege");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final HashMap<String, ArrayList<DewarpInfoEntity>> _collectionDewarpInfo = new HashMap<String, ArrayList<DewarpInfoEntity>>();
            final HashMap<String, ArrayList<MediaProfileEntity>> _collectionMediaProfile = new HashMap<String, ArrayList<MediaProfileEntity>>();
            // Collects each distinct non-null camera id of this system as a key for both child
            // lookups.
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getString(_cursorIndexOfCameraId);
              }
              if (_tmpKey != null && !_collectionDewarpInfo.containsKey(_tmpKey)) {
                _collectionDewarpInfo.put(_tmpKey, new ArrayList<DewarpInfoEntity>());
              }
              final String _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getString(_cursorIndexOfCameraId);
              }
              if (_tmpKey_1 != null && !_collectionMediaProfile.containsKey(_tmpKey_1)) {
                _collectionMediaProfile.put(_tmpKey_1, new ArrayList<MediaProfileEntity>());
              }
            }
            _cursor.moveToPosition(-1);
            // Child rows are matched by camera_id alone. The helpers do not compare a child row's
            // system_id with the camera's system.
            __fetchRelationshipdewarpInfoAscomAxisAcsDatabaseDewarpDewarpInfoEntity(_collectionDewarpInfo);
            __fetchRelationshipmediaProfileAscomAxisAcsDatabaseMediaprofileMediaProfileEntity(_collectionMediaProfile);
            final List<CameraEntityWithDewarpInfoAndMediaProfiles> _result = new ArrayList<CameraEntityWithDewarpInfoAndMediaProfiles>(_cursor.getCount());
            // Walks the rewound cursor again and builds one combined item per camera row.
            while (_cursor.moveToNext()) {
              final CameraEntityWithDewarpInfoAndMediaProfiles _item;
              final CameraEntity _tmpCameraEntity;
              final long _tmpSystemDatabaseId;
              _tmpSystemDatabaseId = _cursor.getLong(_cursorIndexOfSystemDatabaseId);
              final String _tmpCameraId;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpCameraId = null;
              } else {
                _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmpModel;
              if (_cursor.isNull(_cursorIndexOfModel)) {
                _tmpModel = null;
              } else {
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
              }
              final String _tmpManufacturer;
              if (_cursor.isNull(_cursorIndexOfManufacturer)) {
                _tmpManufacturer = null;
              } else {
                _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
              }
              final Integer _tmpStatus;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              }
              final Boolean _tmpHasSpeaker;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfHasSpeaker)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfHasSpeaker);
              }
              _tmpHasSpeaker = _tmp == null ? null : _tmp != 0;
              final Boolean _tmpHasLiveViewAccess;
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfHasLiveViewAccess)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasLiveViewAccess);
              }
              _tmpHasLiveViewAccess = _tmp_1 == null ? null : _tmp_1 != 0;
              final Boolean _tmpHasPlaybackViewAccess;
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfHasPlaybackViewAccess)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasPlaybackViewAccess);
              }
              _tmpHasPlaybackViewAccess = _tmp_2 == null ? null : _tmp_2 != 0;
              final Boolean _tmpHasPtzCapability;
              final Integer _tmp_3;
              if (_cursor.isNull(_cursorIndexOfHasPtzCapability)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasPtzCapability);
              }
              _tmpHasPtzCapability = _tmp_3 == null ? null : _tmp_3 != 0;
              final Boolean _tmpHasPtzAccess;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfHasPtzAccess)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasPtzAccess);
              }
              _tmpHasPtzAccess = _tmp_4 == null ? null : _tmp_4 != 0;
              final Boolean _tmpHasSpeakPrivilege;
              final Integer _tmp_5;
              if (_cursor.isNull(_cursorIndexOfHasSpeakPrivilege)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasSpeakPrivilege);
              }
              _tmpHasSpeakPrivilege = _tmp_5 == null ? null : _tmp_5 != 0;
              final Boolean _tmpHasExportPrivilege;
              final Integer _tmp_6;
              if (_cursor.isNull(_cursorIndexOfHasExportPrivilege)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasExportPrivilege);
              }
              _tmpHasExportPrivilege = _tmp_6 == null ? null : _tmp_6 != 0;
              final Boolean _tmpHasSnapshotPrivilege;
              final Integer _tmp_7;
              if (_cursor.isNull(_cursorIndexOfHasSnapshotPrivilege)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getInt(_cursorIndexOfHasSnapshotPrivilege);
              }
              _tmpHasSnapshotPrivilege = _tmp_7 == null ? null : _tmp_7 != 0;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _tmpCameraEntity = new CameraEntity(_tmpSystemDatabaseId,_tmpCameraId,_tmpName,_tmpModel,_tmpManufacturer,_tmpStatus,_tmpHasSpeaker,_tmpHasLiveViewAccess,_tmpHasPlaybackViewAccess,_tmpHasPtzCapability,_tmpHasPtzAccess,_tmpHasSpeakPrivilege,_tmpHasExportPrivilege,_tmpHasSnapshotPrivilege,_tmpId);
              final ArrayList<DewarpInfoEntity> _tmpDewarpInfoEntitiesList;
              final String _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getString(_cursorIndexOfCameraId);
              }
              if (_tmpKey_2 != null) {
                // The lookup always finds a list for a non-null key, because the first loop
                // created one for each distinct id.
                _tmpDewarpInfoEntitiesList = _collectionDewarpInfo.get(_tmpKey_2);
              } else {
                _tmpDewarpInfoEntitiesList = new ArrayList<DewarpInfoEntity>();
              }
              final ArrayList<MediaProfileEntity> _tmpMediaProfileEntitiesList;
              final String _tmpKey_3;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpKey_3 = null;
              } else {
                _tmpKey_3 = _cursor.getString(_cursorIndexOfCameraId);
              }
              if (_tmpKey_3 != null) {
                _tmpMediaProfileEntitiesList = _collectionMediaProfile.get(_tmpKey_3);
              } else {
                _tmpMediaProfileEntitiesList = new ArrayList<MediaProfileEntity>();
              }
              _item = new CameraEntityWithDewarpInfoAndMediaProfiles(_tmpCameraEntity,_tmpDewarpInfoEntitiesList,_tmpMediaProfileEntitiesList);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            // Returns an empty list when the system has no cameras.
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

  @Override
  public Flow<List<String>> getAllVirtualCameraIds() {
    // Matches cameras whose model column equals this exact text; the comparison is an exact string
    // match, not a pattern.
    final String _sql = "SELECT camera_id FROM camera_info WHERE model = 'Virtual camera'";
    // No arguments are bound because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire( _sql, 0);
    // False means no transaction is opened, since there is a single query and no relation fetch.
    // Only camera_info is watched, so changes to the child tables do not make this Flow emit.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"camera_info"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        // Runs the query directly on the background thread that the Flow evaluates it on.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Presizes the list to the number of matching rows.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Reads column 0, the only column the SELECT names, so no lookup by name is needed.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          // Returns one id per matching row, in the order the cursor gives them. Duplicate ids in
          // the table appear more than once.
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

  @Override
  public int deleteNotInList(final long systemDatabaseId, final List<String> cameraIds) {
    // Guards against running this blocking delete inside a coroutine transaction.
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Keeps only the listed cameras of one system: every row of that system whose camera_id is not
    // in the list is removed, and rows of other systems are not touched.
    _stringBuilder.append("DELETE FROM camera_info WHERE system_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND camera_id not in (");
    final int _inputSize = cameraIds.size();
    // With an empty id list no placeholders are added, and the statement ends in "not in ()".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled directly and not pooled, because this statement runs once and is not re-run like a
    // Flow query.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, systemDatabaseId);
    // Camera ids start at index 2, after the system id; with ids ["a","b"], index 2 gets "a" and
    // index 3 gets "b".
    _argIndex = 2;
    for (String _item : cameraIds) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // Binding happens before the transaction opens, so only the actual delete runs inside it.
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows; 0 means every camera of that system was in the list,
      // or the system had no cameras.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<Long> systemDatabaseIds) {
    // Same guard as the other blocking writes.
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Removes every camera belonging to any of the given systems in one statement.
    _stringBuilder.append("DELETE FROM camera_info WHERE system_id in (");
    final int _inputSize = systemDatabaseIds.size();
    // One placeholder per system id: two ids give "system_id in (?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Each Long is unboxed for bindLong, so a null element throws a NullPointerException before
    // any delete runs.
    for (Long _item : systemDatabaseIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // Returns the total number of rows removed across all the given systems.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns an empty list because every conversion this class needs, such as Boolean to integer,
  // is written out inline.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills the lists in the given map with dewarp_info rows whose camera_id matches a key. It
  // returns nothing, because the results go into the caller's lists, which are already referenced
  // by the caller's maps.
  private void __fetchRelationshipdewarpInfoAscomAxisAcsDatabaseDewarpDewarpInfoEntity(
      final HashMap<String, ArrayList<DewarpInfoEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to look up, and running the query would produce an IN list
    // with no placeholders.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // When there are more keys than a single statement may bind, the map is split into smaller
    // maps that fit. This method runs on each part and the results are merged back into the
    // original map.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshipdewarpInfoAscomAxisAcsDatabaseDewarpDewarpInfoEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SELECT names its columns explicitly, and the fixed column indexes below depend on this
    // exact order.
    _stringBuilder.append("SELECT `system_id`,`camera_id`,`radial_distortion_x`,`radial_distortion_y`,`radial_distortion_z`,`optical_center_x`,`optical_center_y`,`tilt_orientation`,`_id` FROM `dewarp_info` WHERE `camera_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Every argument is a key; there are no other parameters, hence the zero.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in set iteration order. The order does not matter because each row is matched
    // back by its own camera_id.
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // This runs inside the caller's transaction, so it sees the same data as the camera query that
    // produced the keys.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "camera_id");
      // If the result has no camera_id column, no row can be matched, so the lists are left as
      // they are.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions follow the SELECT list: system_id at 0 up to _id at 8. Reordering the
      // SELECT requires changing these numbers to match.
      final int _cursorIndexOfSystemDatabaseId = 0;
      final int _cursorIndexOfCameraId = 1;
      final int _cursorIndexOfRadialDistortionX = 2;
      final int _cursorIndexOfRadialDistortionY = 3;
      final int _cursorIndexOfRadialDistortionZ = 4;
      final int _cursorIndexOfOpticalCenterX = 5;
      final int _cursorIndexOfOpticalCenterY = 6;
      final int _cursorIndexOfTiltOrientation = 7;
      final int _cursorIndexOfId = 8;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        // Reads the key without a null check. A row with a NULL camera_id would not match the IN
        // clause, and the map holds no null key, so such a row would find no list here.
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Looks up the list for this row's camera. Rows whose key is not in the map are skipped.
        final ArrayList<DewarpInfoEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final DewarpInfoEntity _item_1;
          final long _tmpSystemDatabaseId;
          _tmpSystemDatabaseId = _cursor.getLong(_cursorIndexOfSystemDatabaseId);
          final String _tmpCameraId;
          // camera_id is read without a null check here, unlike the nullable measurement columns
          // below.
          _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
          final Double _tmpRadialDistortionX;
          if (_cursor.isNull(_cursorIndexOfRadialDistortionX)) {
            _tmpRadialDistortionX = null;
          } else {
            _tmpRadialDistortionX = _cursor.getDouble(_cursorIndexOfRadialDistortionX);
          }
          final Double _tmpRadialDistortionY;
          if (_cursor.isNull(_cursorIndexOfRadialDistortionY)) {
            _tmpRadialDistortionY = null;
          } else {
            _tmpRadialDistortionY = _cursor.getDouble(_cursorIndexOfRadialDistortionY);
          }
          final Double _tmpRadialDistortionZ;
          if (_cursor.isNull(_cursorIndexOfRadialDistortionZ)) {
            _tmpRadialDistortionZ = null;
          } else {
            _tmpRadialDistortionZ = _cursor.getDouble(_cursorIndexOfRadialDistortionZ);
          }
          final Double _tmpOpticalCenterX;
          if (_cursor.isNull(_cursorIndexOfOpticalCenterX)) {
            _tmpOpticalCenterX = null;
          } else {
            _tmpOpticalCenterX = _cursor.getDouble(_cursorIndexOfOpticalCenterX);
          }
          final Double _tmpOpticalCenterY;
          if (_cursor.isNull(_cursorIndexOfOpticalCenterY)) {
            _tmpOpticalCenterY = null;
          } else {
            _tmpOpticalCenterY = _cursor.getDouble(_cursorIndexOfOpticalCenterY);
          }
          final Integer _tmpTiltOrientation;
          if (_cursor.isNull(_cursorIndexOfTiltOrientation)) {
            _tmpTiltOrientation = null;
          } else {
            _tmpTiltOrientation = _cursor.getInt(_cursorIndexOfTiltOrientation);
          }
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          // Constructor arguments follow the SELECT column order, with _id last.
          _item_1 = new DewarpInfoEntity(_tmpSystemDatabaseId,_tmpCameraId,_tmpRadialDistortionX,_tmpRadialDistortionY,_tmpRadialDistortionZ,_tmpOpticalCenterX,_tmpOpticalCenterY,_tmpTiltOrientation,_tmpId);
          // Appends to the shared list, so every camera row with this camera_id sees the new
          // entry.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed even when the early return above is taken.
      _cursor.close();
    }
  }

  // Fills the lists in the given map with media_profile rows whose camera_id matches a key,
  // following the same steps as the dewarp helper.
  private void __fetchRelationshipmediaProfileAscomAxisAcsDatabaseMediaprofileMediaProfileEntity(
      final HashMap<String, ArrayList<MediaProfileEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty key set returns at once, with no query.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are split so that no single statement binds more parameters than the allowed
    // limit.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshipmediaProfileAscomAxisAcsDatabaseMediaprofileMediaProfileEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The column order here fixes the indexes 0 to 7 used below.
    _stringBuilder.append("SELECT `system_id`,`camera_id`,`quality_level`,`video_encoding`,`fps`,`resolution_width`,`resolution_height`,`_id` FROM `media_profile` WHERE `camera_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the key count, one placeholder per distinct camera id.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "camera_id");
      // No camera_id column means no row can be matched, so the lists stay as they are.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfSystemDatabaseId = 0;
      final int _cursorIndexOfCameraId = 1;
      final int _cursorIndexOfQualityLevel = 2;
      final int _cursorIndexOfVideoEncoding = 3;
      final int _cursorIndexOfFps = 4;
      final int _cursorIndexOfResolutionWidth = 5;
      final int _cursorIndexOfResolutionHeight = 6;
      final int _cursorIndexOfId = 7;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        // Unlike the dewarp helper, this one checks for NULL before reading the key and skips such
        // rows before the map lookup.
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        if (_tmpKey != null) {
          // A key not present in the map gives null, and that row is skipped.
          final ArrayList<MediaProfileEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final MediaProfileEntity _item_1;
            final long _tmpSystemDatabaseId;
            _tmpSystemDatabaseId = _cursor.getLong(_cursorIndexOfSystemDatabaseId);
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final Integer _tmpQualityLevel;
            if (_cursor.isNull(_cursorIndexOfQualityLevel)) {
              _tmpQualityLevel = null;
            } else {
              _tmpQualityLevel = _cursor.getInt(_cursorIndexOfQualityLevel);
            }
            final Integer _tmpVideoEncoding;
            if (_cursor.isNull(_cursorIndexOfVideoEncoding)) {
              _tmpVideoEncoding = null;
            } else {
              _tmpVideoEncoding = _cursor.getInt(_cursorIndexOfVideoEncoding);
            }
            final Integer _tmpFps;
            if (_cursor.isNull(_cursorIndexOfFps)) {
              _tmpFps = null;
            } else {
              _tmpFps = _cursor.getInt(_cursorIndexOfFps);
            }
            final Integer _tmpResolutionWidth;
            if (_cursor.isNull(_cursorIndexOfResolutionWidth)) {
              _tmpResolutionWidth = null;
            } else {
              _tmpResolutionWidth = _cursor.getInt(_cursorIndexOfResolutionWidth);
            }
            final Integer _tmpResolutionHeight;
            if (_cursor.isNull(_cursorIndexOfResolutionHeight)) {
              _tmpResolutionHeight = null;
            } else {
              _tmpResolutionHeight = _cursor.getInt(_cursorIndexOfResolutionHeight);
            }
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // Constructor arguments follow the SELECT column order; quality, encoding, fps, width
            // and height are each null when their column is NULL.
            _item_1 = new MediaProfileEntity(_tmpSystemDatabaseId,_tmpCameraId,_tmpQualityLevel,_tmpVideoEncoding,_tmpFps,_tmpResolutionWidth,_tmpResolutionHeight,_tmpId);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed on every path, including the early return and any exception thrown
      // while reading rows.
      _cursor.close();
    }
  }
}

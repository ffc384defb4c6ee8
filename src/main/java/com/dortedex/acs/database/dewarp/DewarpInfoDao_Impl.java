/*
 * Stores, replaces and deletes rows of dewarp_info, which holds per-camera lens correction values,
 * through Room's RoomDatabase and SupportSQLite statements. Inserts go through one
 * EntityInsertionAdapter that binds each entity's fields to a cached INSERT OR REPLACE statement.
 * The delete methods build their SQL at call time, with one placeholder per list element. Every
 * method opens its own transaction, which nests inside any transaction the caller already holds,
 * so callers can group several DAO calls atomically.
 */
package com.dortedex.acs.database.dewarp;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Implements DewarpInfoDao over dewarp_info, in the form Room's compiler gives its DAOs. Each write
 * runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DewarpInfoDao_Impl implements DewarpInfoDao {
  // The database every statement and transaction of this DAO runs on.
  private final RoomDatabase __db;

  // Reuses one compiled insert statement for all entities passed to insert.
  private final EntityInsertionAdapter<DewarpInfoEntity> __insertionAdapterOfDewarpInfoEntity;

  public DewarpInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDewarpInfoEntity = new EntityInsertionAdapter<DewarpInfoEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new _id. A nonzero id that
        // matches a stored row replaces that row.
        return "INSERT OR REPLACE INTO `dewarp_info` (`system_id`,`camera_id`,`radial_distortion_x`,`radial_distortion_y`,`radial_distortion_z`,`optical_center_x`,`optical_center_y`,`tilt_orientation`,`_id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, DewarpInfoEntity entity) {
        statement.bindLong(1, entity.getSystemDatabaseId());
        // camera_id is NOT NULL in the table, so it is bound with no null branch.
        statement.bindString(2, entity.getCameraId());
        bindDouble(statement, 3, entity.getRadialDistortionX());
        bindDouble(statement, 4, entity.getRadialDistortionY());
        bindDouble(statement, 5, entity.getRadialDistortionZ());
        bindDouble(statement, 6, entity.getOpticalCenterX());
        bindDouble(statement, 7, entity.getOpticalCenterY());
        // Tilt orientation is optional and is stored as NULL when absent.
        if (entity.getTiltOrientation() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getTiltOrientation());
        }
        // Binds the _id that nullif(?, 0) in the query reads.
        statement.bindLong(9, entity.getId());
      }
    };
  }

  // Binds NULL for a missing value; a null Double cannot be unboxed into bindDouble.
  private static void bindDouble(SupportSQLiteStatement statement, int index, Double value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindDouble(index, value);
    }
  }

  @Override
  public List<Long> insert(final List<DewarpInfoEntity> dewarpInfoEntities) {
    // Room's check that this blocking call does not run on a thread outside a suspending
    // transaction that is already open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDewarpInfoEntity.insertAndReturnIdsList(dewarpInfoEntities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<Long> systemDatabaseIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM dewarp_info WHERE system_id IN (");
    // Adds one ? per id. Example: [3, 7] gives IN (?,?), with 3 bound first and 7 second. An empty
    // list gives IN (), which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, systemDatabaseIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (Long _item : systemDatabaseIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteNotInList(final long systemDatabaseId, final List<String> cameraIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM dewarp_info WHERE system_id = ?  AND camera_id NOT IN (");
    StringUtil.appendPlaceholders(_stringBuilder, cameraIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    _stmt.bindLong(1, systemDatabaseId);
    // Placeholder 1 holds the system id, so the camera ids start at index 2.
    int _argIndex = 2;
    for (String _item : cameraIds) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // No provided type converters are needed, because every column maps to a plain SQLite type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Stores and deletes rows of media_profile, which holds each camera's stream settings, through
 * Room's RoomDatabase and SupportSQLite statements. One EntityInsertionAdapter binds each entity
 * to a cached INSERT OR IGNORE statement, and each delete builds its SQL with one placeholder per
 * list element. Every method opens its own transaction, which joins any transaction the caller
 * holds, so grouped calls commit or roll back together.
 */
package com.dortedex.acs.database.mediaprofile;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Implements MediaProfileDao over media_profile, in the form Room's compiler gives its DAOs. Each
 * write runs in its own transaction; an insert that clashes with a stored profile is skipped.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaProfileDao_Impl implements MediaProfileDao {
  // The database every statement and transaction of this DAO runs on.
  private final RoomDatabase __db;

  // One compiled insert statement, reused for each entity of a batch.
  private final EntityInsertionAdapter<MediaProfileEntity> __insertionAdapterOfMediaProfileEntity;

  public MediaProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaProfileEntity = new EntityInsertionAdapter<MediaProfileEntity>(__db) {
      @Override
      protected String createQuery() {
        // When a row clashes with a stored row on _id, the stored row is kept and the new one is
        // dropped. An id of 0 becomes NULL through nullif, so SQLite assigns a fresh _id.
        return "INSERT OR IGNORE INTO `media_profile` (`system_id`,`camera_id`,`quality_level`,`video_encoding`,`fps`,`resolution_width`,`resolution_height`,`_id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, MediaProfileEntity entity) {
        statement.bindLong(1, entity.getSystemId());
        // camera_id may be NULL in this table, unlike in dewarp_info.
        if (entity.getCameraId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCameraId());
        }
        // Quality, encoding, frame rate and resolution are all optional and are bound as NULL when
        // absent.
        bindInt(statement, 3, entity.getQualityLevel());
        bindInt(statement, 4, entity.getVideoEncoding());
        bindInt(statement, 5, entity.getFps());
        bindInt(statement, 6, entity.getResolutionWidth());
        bindInt(statement, 7, entity.getResolutionHeight());
        // Binds the _id that nullif(?, 0) in the query reads.
        statement.bindLong(8, entity.getId());
      }
    };
  }

  // Binds NULL for a missing value; a null Integer cannot be unboxed into bindLong.
  private static void bindInt(SupportSQLiteStatement statement, int index, Integer value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindLong(index, value);
    }
  }

  @Override
  public List<Long> insert(final List<MediaProfileEntity> mediaProfileEntities) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, endTransaction runs without setTransactionSuccessful, so the batch
    // rolls back.
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfMediaProfileEntity.insertAndReturnIdsList(mediaProfileEntities);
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
    _stringBuilder.append("DELETE FROM media_profile WHERE system_id in (");
    // Adds one ? per system id. Example: [1, 2] gives in (?,?). An empty list matches no row.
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
    _stringBuilder.append("DELETE FROM media_profile WHERE system_id = ? AND camera_id NOT IN (");
    StringUtil.appendPlaceholders(_stringBuilder, cameraIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    _stmt.bindLong(1, systemDatabaseId);
    // The system id takes placeholder 1, so the camera ids are bound from index 2.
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

  // No provided type converters are needed for these columns.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

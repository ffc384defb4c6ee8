/*
 * Sets up a five-table SQLite database and hands out one data-access object per table.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates the schema on a new file, drops it
 * on destructive migration, checks every table's columns and indices against the expected layout,
 * and on open stores the connection and starts change tracking before notifying registered
 * callbacks. The table names in createAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables have to change together. clearAllTables empties every table in one transaction
 * and then compacts the file. Each DAO accessor builds its implementation at most once per
 * database object, under that object's lock.
 */
package com.dortedex.acs.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dortedex.acs.database.camera.CameraDao;
import com.dortedex.acs.database.camera.CameraDao_Impl;
import com.dortedex.acs.database.dewarp.DewarpInfoDao;
import com.dortedex.acs.database.dewarp.DewarpInfoDao_Impl;
import com.dortedex.acs.database.mediaprofile.MediaProfileDao;
import com.dortedex.acs.database.mediaprofile.MediaProfileDao_Impl;
import com.dortedex.acs.database.notification.NotificationDao;
import com.dortedex.acs.database.notification.NotificationDao_Impl;
import com.dortedex.acs.database.system.SystemInfoDao;
import com.dortedex.acs.database.system.SystemInfoDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AcsRoomDatabase_Impl extends AcsRoomDatabase {
  // Cached DAO instances stay null until their accessor first runs. They are volatile so that a
  // reference written inside the synchronized block is visible to threads that read it without
  // taking the lock.
  private volatile SystemInfoDao _systemInfoDao;

  private volatile MediaProfileDao _mediaProfileDao;

  private volatile DewarpInfoDao _dewarpInfoDao;

  private volatile CameraDao _cameraDao;

  private volatile NotificationDao _notificationDao;

  // Builds the SupportSQLiteOpenHelper the database runs on. Its callback drives the delegate
  // below through create, open, migrate and validate.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 19 is the schema version this code expects. The helper compares it and the identity hash
    // kept in room_master_table with the file on disk to decide whether to create, migrate or only
    // validate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(19) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Runs on a fresh file and again after dropAllTables. IF NOT EXISTS lets it run again
        // without error. Every key is AUTOINCREMENT, so SQLite never reuses the id of a deleted
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_system_info` (`name` TEXT, `nbr_of_cameras` INTEGER, `address` TEXT, `port` INTEGER, `version` TEXT, `server_display_version` TEXT, `system_id` TEXT, `fingerprint` TEXT, `custom_ca_fingerprint` TEXT, `remote_system_id` TEXT, `uses_default_cert` INTEGER, `is_port_mapped` INTEGER, `time_zone` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Here system_id is a required INTEGER, whereas in user_system_info it is nullable TEXT.
        // No foreign key is declared, so SQLite enforces no link between the two tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `camera_info` (`system_id` INTEGER NOT NULL, `camera_id` TEXT, `name` TEXT, `model` TEXT, `manufacturer` TEXT, `status` INTEGER, `has_speaker` INTEGER, `live_view_access` INTEGER, `playback_view_access` INTEGER, `has_ptz` INTEGER, `has_ptz_access` INTEGER, `has_speak_privilege` INTEGER, `has_export_privilege` INTEGER, `has_snapshot_privilege` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The name, column list and order of each CREATE INDEX must match the TableInfo.Index
        // entries in onValidateSchema, or validation fails.
        db.execSQL("CREATE INDEX IF NOT EXISTS `system_id_index` ON `camera_info` (`system_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `system_id_camera_id_index` ON `camera_info` (`system_id`, `camera_id`)");
        // Unlike camera_info and media_profile, camera_id is NOT NULL here, and the validation
        // entry for this column expects notNull true.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dewarp_info` (`system_id` INTEGER NOT NULL, `camera_id` TEXT NOT NULL, `radial_distortion_x` REAL, `radial_distortion_y` REAL, `radial_distortion_z` REAL, `optical_center_x` REAL, `optical_center_y` REAL, `tilt_orientation` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `dewarp_system_id_camera_id_index` ON `dewarp_info` (`system_id`, `camera_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_profile` (`system_id` INTEGER NOT NULL, `camera_id` TEXT, `quality_level` INTEGER, `video_encoding` INTEGER, `fps` INTEGER, `resolution_width` INTEGER, `resolution_height` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `system_id_camera_id_quality_level_index` ON `media_profile` (`system_id`, `camera_id`, `quality_level`)");
        // This table uses camelCase column names and a key named id rather than _id. The
        // validation map for notification uses the same spellings.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`systemDatabaseId` INTEGER NOT NULL, `systemId` TEXT NOT NULL, `cameraId` TEXT, `messageId` TEXT, `timestamp` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `message` TEXT, `messageType` TEXT NOT NULL, `triggerTypeValue` TEXT, `callId` TEXT, `callState` TEXT, `initiationTime` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The fixed row id 42 holds the identity hash. INSERT OR REPLACE overwrites that single
        // row when tables are recreated, so a stale hash never remains. The value must equal the
        // first hash passed to RoomOpenHelper with this delegate.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8233f4b6ab12319fd193c0a1b67c501')");
      }

      // Used when the helper falls back to destructive migration. room_master_table is left in
      // place because createAllTables replaces its row afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `user_system_info`");
        db.execSQL("DROP TABLE IF EXISTS `camera_info`");
        db.execSQL("DROP TABLE IF EXISTS `dewarp_info`");
        db.execSQL("DROP TABLE IF EXISTS `media_profile`");
        db.execSQL("DROP TABLE IF EXISTS `notification`");
        // mCallbacks can be null, so each notification loop checks it first. The size is read once
        // before iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks hear about the destructive migration only after all five tables are gone.
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs once after createAllTables on a new file. It only forwards the event to registered
      // callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection is stored before the tracker is initialised and before callbacks run, so
        // both can already reach it through the database object.
        mDatabase = db;
        // Prepares invalidation tracking on this connection. This has to happen before callbacks
        // run queries that observers should see.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Clears full-text-search sync triggers before migrations run. The empty shadow-table map
        // in createInvalidationTracker shows this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Builds the expected layout of each table and compares it with what SQLite reports. It
      // returns at the first mismatch, in the order user_system_info, camera_info, dewarp_info,
      // media_profile, notification, so tables after a failing one are not checked. A false result
      // makes opening fail with the Expected/Found text.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are name, type affinity, notNull, primary-key position (0 means not
        // part of the key), default value and origin. The capacity of 14 is the 13 data columns
        // plus _id.
        final HashMap<String, TableInfo.Column> _columnsUserSystemInfo = new HashMap<String, TableInfo.Column>(14);
        _columnsUserSystemInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("nbr_of_cameras", new TableInfo.Column("nbr_of_cameras", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("port", new TableInfo.Column("port", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("server_display_version", new TableInfo.Column("server_display_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("system_id", new TableInfo.Column("system_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("fingerprint", new TableInfo.Column("fingerprint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("custom_ca_fingerprint", new TableInfo.Column("custom_ca_fingerprint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("remote_system_id", new TableInfo.Column("remote_system_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("uses_default_cert", new TableInfo.Column("uses_default_cert", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("is_port_mapped", new TableInfo.Column("is_port_mapped", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSystemInfo.put("time_zone", new TableInfo.Column("time_zone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull true with position 1 marks _id as the only primary-key column, matching INTEGER
        // PRIMARY KEY AUTOINCREMENT NOT NULL in createAllTables.
        _columnsUserSystemInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets: no foreign keys or indices are expected on user_system_info.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserSystemInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserSystemInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserSystemInfo = new TableInfo("user_system_info", _columnsUserSystemInfo, _foreignKeysUserSystemInfo, _indicesUserSystemInfo);
        // Reads the live table's columns, foreign keys and indices from SQLite, so equals compares
        // the real file against the expectation built above.
        final TableInfo _existingUserSystemInfo = TableInfo.read(db, "user_system_info");
        if (!_infoUserSystemInfo.equals(_existingUserSystemInfo)) {
          // The message names the table and its entity class, then prints the expected and found
          // layouts for diagnosis.
          return new RoomOpenHelper.ValidationResult(false, "user_system_info(com.dortedex.acs.database.system.SystemInfoEntity).\n"
                  + " Expected:\n" + _infoUserSystemInfo + "\n"
                  + " Found:\n" + _existingUserSystemInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsCameraInfo = new HashMap<String, TableInfo.Column>(15);
        // notNull true here mirrors the NOT NULL on camera_info.system_id. Dropping either side
        // alone would make equals fail.
        _columnsCameraInfo.put("system_id", new TableInfo.Column("system_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("camera_id", new TableInfo.Column("camera_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("has_speaker", new TableInfo.Column("has_speaker", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("live_view_access", new TableInfo.Column("live_view_access", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("playback_view_access", new TableInfo.Column("playback_view_access", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("has_ptz", new TableInfo.Column("has_ptz", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("has_ptz_access", new TableInfo.Column("has_ptz_access", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("has_speak_privilege", new TableInfo.Column("has_speak_privilege", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("has_export_privilege", new TableInfo.Column("has_export_privilege", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("has_snapshot_privilege", new TableInfo.Column("has_snapshot_privilege", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCameraInfo = new HashSet<TableInfo.ForeignKey>(0);
        // Two indices are expected, each non-unique with ascending columns, matching the two plain
        // CREATE INDEX statements for camera_info.
        final HashSet<TableInfo.Index> _indicesCameraInfo = new HashSet<TableInfo.Index>(2);
        _indicesCameraInfo.add(new TableInfo.Index("system_id_index", false, Arrays.asList("system_id"), Arrays.asList("ASC")));
        // Column order matters: system_id first, then camera_id, exactly as in
        // system_id_camera_id_index.
        _indicesCameraInfo.add(new TableInfo.Index("system_id_camera_id_index", false, Arrays.asList("system_id","camera_id"), Arrays.asList("ASC","ASC")));
        final TableInfo _infoCameraInfo = new TableInfo("camera_info", _columnsCameraInfo, _foreignKeysCameraInfo, _indicesCameraInfo);
        final TableInfo _existingCameraInfo = TableInfo.read(db, "camera_info");
        if (!_infoCameraInfo.equals(_existingCameraInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "camera_info(com.dortedex.acs.database.camera.CameraEntity).\n"
                  + " Expected:\n" + _infoCameraInfo + "\n"
                  + " Found:\n" + _existingCameraInfo);
        }
        // Nine columns are expected: eight data columns plus _id.
        final HashMap<String, TableInfo.Column> _columnsDewarpInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsDewarpInfo.put("system_id", new TableInfo.Column("system_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Required here, unlike camera_id in camera_info and media_profile.
        _columnsDewarpInfo.put("camera_id", new TableInfo.Column("camera_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDewarpInfo.put("radial_distortion_x", new TableInfo.Column("radial_distortion_x", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDewarpInfo.put("radial_distortion_y", new TableInfo.Column("radial_distortion_y", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDewarpInfo.put("radial_distortion_z", new TableInfo.Column("radial_distortion_z", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDewarpInfo.put("optical_center_x", new TableInfo.Column("optical_center_x", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDewarpInfo.put("optical_center_y", new TableInfo.Column("optical_center_y", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDewarpInfo.put("tilt_orientation", new TableInfo.Column("tilt_orientation", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDewarpInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDewarpInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDewarpInfo = new HashSet<TableInfo.Index>(1);
        _indicesDewarpInfo.add(new TableInfo.Index("dewarp_system_id_camera_id_index", false, Arrays.asList("system_id","camera_id"), Arrays.asList("ASC","ASC")));
        final TableInfo _infoDewarpInfo = new TableInfo("dewarp_info", _columnsDewarpInfo, _foreignKeysDewarpInfo, _indicesDewarpInfo);
        final TableInfo _existingDewarpInfo = TableInfo.read(db, "dewarp_info");
        if (!_infoDewarpInfo.equals(_existingDewarpInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "dewarp_info(com.dortedex.acs.database.dewarp.DewarpInfoEntity).\n"
                  + " Expected:\n" + _infoDewarpInfo + "\n"
                  + " Found:\n" + _existingDewarpInfo);
        }
        // Eight columns are expected: seven data columns plus _id.
        final HashMap<String, TableInfo.Column> _columnsMediaProfile = new HashMap<String, TableInfo.Column>(8);
        _columnsMediaProfile.put("system_id", new TableInfo.Column("system_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaProfile.put("camera_id", new TableInfo.Column("camera_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaProfile.put("quality_level", new TableInfo.Column("quality_level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaProfile.put("video_encoding", new TableInfo.Column("video_encoding", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaProfile.put("fps", new TableInfo.Column("fps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaProfile.put("resolution_width", new TableInfo.Column("resolution_width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaProfile.put("resolution_height", new TableInfo.Column("resolution_height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaProfile.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaProfile = new HashSet<TableInfo.Index>(1);
        // The three columns must appear in the order system_id, camera_id, quality_level, as in
        // the CREATE INDEX for media_profile.
        _indicesMediaProfile.add(new TableInfo.Index("system_id_camera_id_quality_level_index", false, Arrays.asList("system_id","camera_id","quality_level"), Arrays.asList("ASC","ASC","ASC")));
        final TableInfo _infoMediaProfile = new TableInfo("media_profile", _columnsMediaProfile, _foreignKeysMediaProfile, _indicesMediaProfile);
        final TableInfo _existingMediaProfile = TableInfo.read(db, "media_profile");
        if (!_infoMediaProfile.equals(_existingMediaProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "media_profile(com.dortedex.acs.database.mediaprofile.MediaProfileEntity).\n"
                  + " Expected:\n" + _infoMediaProfile + "\n"
                  + " Found:\n" + _existingMediaProfile);
        }
        // Thirteen columns are expected, including the camelCase key id. No index is expected,
        // matching the missing CREATE INDEX for notification.
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(13);
        _columnsNotification.put("systemDatabaseId", new TableInfo.Column("systemDatabaseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("systemId", new TableInfo.Column("systemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("cameraId", new TableInfo.Column("cameraId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("messageId", new TableInfo.Column("messageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timestamp and initiationTime are both required INTEGER columns, matching NOT NULL in
        // createAllTables.
        _columnsNotification.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("messageType", new TableInfo.Column("messageType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("triggerTypeValue", new TableInfo.Column("triggerTypeValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("callId", new TableInfo.Column("callId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("callState", new TableInfo.Column("callState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("initiationTime", new TableInfo.Column("initiationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The key is named id here, not _id. Renaming it on one side only would fail validation.
        _columnsNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(db, "notification");
        if (!_infoNotification.equals(_existingNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "notification(com.dortedex.acs.database.notification.NotificationEntity).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f8233f4b6ab12319fd193c0a1b67c501", "d0e7b5646525286b3ea980866ba097c1");
    // Passes the context, the database name from the configuration and the callback above. The
    // factory supplied in the configuration then creates the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker is told which tables to watch so that observers can be notified when these tables
  // change. Both maps are empty because the schema has no FTS shadow tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables in createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_system_info","camera_info","dewarp_info","media_profile","notification");
  }

  // Deletes every row from all five tables, then checkpoints and compacts the file. The tables
  // themselves and room_master_table remain.
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five deletes commit together or not at all. No foreign keys are declared, so their
      // order does not matter.
      super.beginTransaction();
      // DELETE keeps SQLite's AUTOINCREMENT counters. After rows 1 to 5 are cleared, the next
      // insert still gets id 6.
      _db.execSQL("DELETE FROM `user_system_info`");
      _db.execSQL("DELETE FROM `camera_info`");
      _db.execSQL("DELETE FROM `dewarp_info`");
      _db.execSQL("DELETE FROM `media_profile`");
      _db.execSQL("DELETE FROM `notification`");
      // If any delete throws, this line is skipped and endTransaction rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete fails, so the transaction is always closed.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so compaction is skipped when the caller still
      // holds an outer transaction.
      if (!_db.inTransaction()) {
        // Rebuilds the file so that pages freed by the deletes are returned.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation asks for. The base
  // database uses this to check that the needed converters were supplied.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SystemInfoDao.class, SystemInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaProfileDao.class, MediaProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DewarpInfoDao.class, DewarpInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CameraDao.class, CameraDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NotificationDao.class, NotificationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are used, so an empty set is returned.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migrations are defined. Any schema upgrade relies on migrations or destructive
  // fallback from the database configuration.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  // Lazily creates the DAO once. Once the field is set, callers skip the lock. Threads that arrive
  // together re-check inside the lock, so only one SystemInfoDao_Impl is built. All five accessors
  // lock on this same database object.
  @Override
  public SystemInfoDao systemInfoDao() {
    if (_systemInfoDao != null) {
      return _systemInfoDao;
    } else {
      synchronized(this) {
        // The second null check is needed because another thread may have created the DAO while
        // this one waited for the lock.
        if(_systemInfoDao == null) {
          _systemInfoDao = new SystemInfoDao_Impl(this);
        }
        // Returning inside the block hands back whichever instance won the race.
        return _systemInfoDao;
      }
    }
  }

  // Same once-only creation as systemInfoDao, for MediaProfileDao_Impl.
  @Override
  public MediaProfileDao mediaProfileDao() {
    if (_mediaProfileDao != null) {
      return _mediaProfileDao;
    } else {
      synchronized(this) {
        if(_mediaProfileDao == null) {
          _mediaProfileDao = new MediaProfileDao_Impl(this);
        }
        return _mediaProfileDao;
      }
    }
  }

  // Same once-only creation, for DewarpInfoDao_Impl.
  @Override
  public DewarpInfoDao dewarpInfoDao() {
    if (_dewarpInfoDao != null) {
      return _dewarpInfoDao;
    } else {
      synchronized(this) {
        if(_dewarpInfoDao == null) {
          _dewarpInfoDao = new DewarpInfoDao_Impl(this);
        }
        return _dewarpInfoDao;
      }
    }
  }

  // Same once-only creation, for CameraDao_Impl.
  @Override
  public CameraDao cameraDao() {
    if (_cameraDao != null) {
      return _cameraDao;
    } else {
      synchronized(this) {
        if(_cameraDao == null) {
          _cameraDao = new CameraDao_Impl(this);
        }
        return _cameraDao;
      }
    }
  }

  // Same once-only creation, for NotificationDao_Impl. The shared lock means creating one DAO
  // briefly blocks creating another.
  @Override
  public NotificationDao notificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }
}

package com.dortedex.acs.database

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dortedex.acs.Contract

/**
 * The steps that bring an older database file up to version [AcsRoomDatabase.DATABASE_VERSION].
 *
 * The tables of the versions before 19 are not written down in this tree, only those of version
 * 19 (AcsRoomDatabase_Impl). So every step does the same, and it can be run on a file of any
 * older version: each table, column and index that version 19 reads is added where it is missing,
 * and the stored rows stay. The legacy content provider's system_ssid table, which Room does not
 * manage, is kept the same way.
 */
object AcsRoomMigrations {

    private val TABLES = listOf(
        "CREATE TABLE IF NOT EXISTS `user_system_info` (`name` TEXT, `nbr_of_cameras` INTEGER, `address` TEXT, `port` INTEGER, `version` TEXT, `server_display_version` TEXT, `system_id` TEXT, `fingerprint` TEXT, `custom_ca_fingerprint` TEXT, `remote_system_id` TEXT, `uses_default_cert` INTEGER, `is_port_mapped` INTEGER, `time_zone` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `camera_info` (`system_id` INTEGER NOT NULL, `camera_id` TEXT, `name` TEXT, `model` TEXT, `manufacturer` TEXT, `status` INTEGER, `has_speaker` INTEGER, `live_view_access` INTEGER, `playback_view_access` INTEGER, `has_ptz` INTEGER, `has_ptz_access` INTEGER, `has_speak_privilege` INTEGER, `has_export_privilege` INTEGER, `has_snapshot_privilege` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `dewarp_info` (`system_id` INTEGER NOT NULL, `camera_id` TEXT NOT NULL, `radial_distortion_x` REAL, `radial_distortion_y` REAL, `radial_distortion_z` REAL, `optical_center_x` REAL, `optical_center_y` REAL, `tilt_orientation` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `media_profile` (`system_id` INTEGER NOT NULL, `camera_id` TEXT, `quality_level` INTEGER, `video_encoding` INTEGER, `fps` INTEGER, `resolution_width` INTEGER, `resolution_height` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `notification` (`systemDatabaseId` INTEGER NOT NULL, `systemId` TEXT NOT NULL, `cameraId` TEXT, `messageId` TEXT, `timestamp` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `message` TEXT, `messageType` TEXT NOT NULL, `triggerTypeValue` TEXT, `callId` TEXT, `callState` TEXT, `initiationTime` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `${Contract.SYSTEM_SSID.TABLE}` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `${Contract.SYSTEM_SSID.SYSTEM_DATABASE_ID}` INTEGER, `${Contract.SYSTEM_SSID.SSID}` TEXT)"
    )

    private val INDICES = listOf(
        "CREATE INDEX IF NOT EXISTS `system_id_index` ON `camera_info` (`system_id`)",
        "CREATE INDEX IF NOT EXISTS `system_id_camera_id_index` ON `camera_info` (`system_id`, `camera_id`)",
        "CREATE INDEX IF NOT EXISTS `dewarp_system_id_camera_id_index` ON `dewarp_info` (`system_id`, `camera_id`)",
        "CREATE INDEX IF NOT EXISTS `system_id_camera_id_quality_level_index` ON `media_profile` (`system_id`, `camera_id`, `quality_level`)"
    )

    private val TABLE_PATTERN = Regex("CREATE TABLE IF NOT EXISTS `([^`]+)` \\((.*)\\)")
    private val COLUMN_PATTERN = Regex("`([^`]+)` (.*)")

    /**
     * Adds what the current tables lack. A NOT NULL column added to a table that holds rows gets
     * a zero or empty value in them, as ALTER TABLE needs a default for it.
     */
    internal fun upgradeToCurrentTables(db: SupportSQLiteDatabase) {
        for (create in TABLES) {
            db.execSQL(create)
            val (table, columns) = TABLE_PATTERN.matchEntire(create)!!.destructured
            val present = mutableSetOf<String>()
            db.query("PRAGMA table_info(`$table`)").use { cursor ->
                while (cursor.moveToNext()) {
                    present.add(cursor.getString(cursor.getColumnIndexOrThrow("name")))
                }
            }
            for (column in columns.split(", ")) {
                val (name, definition) = COLUMN_PATTERN.matchEntire(column)!!.destructured
                if (name in present || definition.contains("PRIMARY KEY")) continue
                val default = when {
                    !definition.contains("NOT NULL") -> ""
                    definition.startsWith("TEXT") -> " DEFAULT ''"
                    else -> " DEFAULT 0"
                }
                db.execSQL("ALTER TABLE `$table` ADD COLUMN `$name` $definition$default")
            }
        }
        INDICES.forEach { db.execSQL(it) }
    }

    private fun step(from: Int) = object : Migration(from, from + 1) {
        override fun migrate(db: SupportSQLiteDatabase) = upgradeToCurrentTables(db)
    }

    /**
     * A new file gets Room's tables only; this adds the provider's system_ssid table beside them.
     */
    val systemSsidTableCallback = object : RoomDatabase.Callback() {
        override fun onOpen(db: SupportSQLiteDatabase) {
            db.execSQL(TABLES.last())
        }
    }

    val migration1to2 = step(1)
    val migration2to3 = step(2)
    val migration3to4 = step(3)
    val migration4to5 = step(4)
    val migration5to6 = step(5)
    val migration6to7 = step(6)
    val migration7to8 = step(7)
    val migration8to9 = step(8)
    val migration9to10 = step(9)
    val migration10to11 = step(10)
    val migration11to12 = step(11)
    val migration12to13 = step(12)
    val migration13to14 = step(13)
    val migration14to15 = step(14)
    val migration15to16 = step(15)
    val migration16to17 = step(16)
    val migration17to18 = step(17)
    val migration18to19 = step(18)
}

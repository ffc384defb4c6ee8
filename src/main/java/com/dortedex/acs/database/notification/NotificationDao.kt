/*
 * Room queries over the notification table. Reads other than the two single-row lookups return a
 * Flow, so collectors get fresh results whenever Room sees a queried table change. Each list read
 * sorts newest first by timestamp and pages with limit and offset, defaulting to 5000 rows from
 * the start. Writes insert rows, delete by system or by age, and set isRead, and they return new
 * ids or the count of affected rows.
 */
package com.dortedex.acs.database.notification

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.dortedex.acs.database.camera.CameraEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationDao {

    /**
     * Filters on systemDatabaseId, the numeric system key, not the systemId string; with limit
     * 5000, offset 5000 yields the second page.
     */
    @Transaction
    @Query(
        "SELECT * FROM " +
                NotificationEntity.NOTIFICATION_TABLE_NAME +
                " WHERE " +
                NotificationEntity.NOTIFICATION_TABLE_NAME +
                ".systemDatabaseId = (:systemDatabaseId)" +
                " order by " +
                "timestamp desc" +
                " limit (:limit) offset (:offset)"
    )
    fun getAllForSystem(
        systemDatabaseId: Long,
        limit: Int = SELECT_LIMIT_DEFAULT,
        offset: Int = 0
    ): Flow<List<NotificationEntity>>

    /**
     * Inner join: a notification appears only if a camera row shares both its system id and its
     * camera id. Room groups the joined camera rows under each notification key, and the Flow also
     * re-emits when the camera table changes.
     */
    @Transaction
    @Query(
        "SELECT * FROM " +
                NotificationEntity.NOTIFICATION_TABLE_NAME +
                " join ${CameraEntity.TABLE} on (${NotificationEntity.NOTIFICATION_TABLE_NAME}.systemDatabaseId = ${CameraEntity.TABLE}.${CameraEntity.SYSTEM_ID}) AND (${NotificationEntity.NOTIFICATION_TABLE_NAME}.cameraId = ${CameraEntity.TABLE}.${CameraEntity.CAMERA_ID}) " +
                " WHERE " +
                NotificationEntity.NOTIFICATION_TABLE_NAME +
                ".systemDatabaseId = (:systemDatabaseId)" +
                " order by " +
                "timestamp desc" +
                " limit (:limit) offset (:offset)"
    )
    fun getAllWithCamerasForSystem(
        systemDatabaseId: Long,
        limit: Int = SELECT_LIMIT_DEFAULT,
        offset: Int = 0
    ): Flow<Map<NotificationEntity, List<CameraEntity>>>

    @Transaction
    @Query(
        "SELECT * FROM " +
                NotificationEntity.NOTIFICATION_TABLE_NAME +
                " WHERE " +
                NotificationEntity.NOTIFICATION_TABLE_NAME +
                ".systemDatabaseId = (:systemDatabaseId) AND " +
                "${NotificationEntity.NOTIFICATION_TABLE_NAME}.cameraId = 'null'" +
                " order by " +
                "timestamp desc" +
                " limit (:limit) offset (:offset)"
    )
    fun getAllWithoutCamerasForSystem(
        systemDatabaseId: Long,
        limit: Int = SELECT_LIMIT_DEFAULT,
        offset: Int = 0
    ): Flow<List<NotificationEntity>>

    /**
     * Unlike the other list reads, this one spans every system.
     */
    @Transaction
    @Query("SELECT * FROM ${NotificationEntity.NOTIFICATION_TABLE_NAME} order by timestamp desc limit (:limit) offset (:offset)")
    fun getAll(
        limit: Int = SELECT_LIMIT_DEFAULT,
        offset: Int = 0
    ): Flow<List<NotificationEntity>>

    /**
     * Runs synchronously on the calling thread and returns null when no row has this id.
     */
    @Transaction
    @Query("SELECT * FROM ${NotificationEntity.NOTIFICATION_TABLE_NAME} WHERE id = :id")
    fun getWithDatabaseId(id: Long): NotificationEntity?

    @Transaction
    @Query("SELECT * FROM ${NotificationEntity.NOTIFICATION_TABLE_NAME} " +
            " join ${CameraEntity.TABLE} on (${NotificationEntity.NOTIFICATION_TABLE_NAME}.systemDatabaseId = ${CameraEntity.TABLE}.${CameraEntity.SYSTEM_ID}) AND (${NotificationEntity.NOTIFICATION_TABLE_NAME}.cameraId = ${CameraEntity.TABLE}.${CameraEntity.CAMERA_ID}) " +
            " WHERE ${NotificationEntity.NOTIFICATION_TABLE_NAME}.id = :id and ${NotificationEntity.NOTIFICATION_TABLE_NAME}.cameraId = :cameraId and ${NotificationEntity.NOTIFICATION_TABLE_NAME}.systemDatabaseId = :systemDatabaseId")

    /**
     * Returns an empty map when the id, camera and system do not all match, or when no camera row
     * joins.
     */
    fun getWithCamera(id: Long, cameraId: String, systemDatabaseId: Long): Map<NotificationEntity, List<CameraEntity>>

    /**
     * No conflict strategy is set, so Room's default ABORT applies; leaving id at 0 lets SQLite
     * assign it, and the new row id is returned.
     */
    @Insert
    fun insert(entity: NotificationEntity): Long

    @Insert
    fun insert(entities: List<NotificationEntity>): List<Long>

    @Query("DELETE FROM ${NotificationEntity.NOTIFICATION_TABLE_NAME} " +
            "WHERE ${NotificationEntity.NOTIFICATION_TABLE_NAME}.systemDatabaseId in (:systemDatabaseIds)")
    fun deleteAllForSystems(systemDatabaseIds: List<Long>): Int

    /**
     * The comparison is strict, so a row whose timestamp equals limit survives; limit must use the
     * same unit as timestamp.
     */
    @Query("DELETE FROM ${NotificationEntity.NOTIFICATION_TABLE_NAME}" +
            " WHERE ${NotificationEntity.NOTIFICATION_TABLE_NAME}.timestamp < :limit")
    fun deleteAllOlderThan(limit: Long): Int

    /**
     * Each markAsRead overload returns how many rows it changed, or 0 when nothing matched; the
     * messageId form can mark several rows that share one message id.
     */
    @Query("UPDATE ${NotificationEntity.NOTIFICATION_TABLE_NAME} " +
            " SET isRead = 1" +
            " WHERE ${NotificationEntity.NOTIFICATION_TABLE_NAME}.id = :id")
    fun markAsRead(id: Long): Int

    @Query("UPDATE ${NotificationEntity.NOTIFICATION_TABLE_NAME} " +
            " SET isRead = 1" +
            " WHERE ${NotificationEntity.NOTIFICATION_TABLE_NAME}.id in (:ids)")
    fun markAsRead(ids: List<Long>): Int

    @Query("UPDATE ${NotificationEntity.NOTIFICATION_TABLE_NAME} " +
            " SET isRead = 1" +
            " WHERE ${NotificationEntity.NOTIFICATION_TABLE_NAME}.messageId = :messageId")
    fun markAsRead(messageId: String): Int

    companion object {
        private const val SELECT_LIMIT_DEFAULT = 5000
    }
}

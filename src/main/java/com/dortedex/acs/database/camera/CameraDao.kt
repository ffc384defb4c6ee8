/*
 * Room DAO for camera rows: it inserts or replaces them and reads them, with their related
 * records, as Flows scoped by a system's database ID. Each read re-emits whenever the queried
 * tables change, and @Transaction keeps the parent row and its relations consistent.
 */
package com.dortedex.acs.database.camera

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface CameraDao {

    /**
     * Only the _id primary key can conflict, because the system/camera index is not unique; the
     * returned row IDs follow input order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cameras: List<CameraEntity>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(camera: CameraEntity): Long

    /**
     * Emits null when no camera matches the pair.
     */
    @Transaction
    @Query("SELECT * FROM ${CameraEntity.TABLE} WHERE ${CameraEntity.SYSTEM_DATABASE_ID} = :systemDatabaseId AND ${CameraEntity.CAMERA_ID} = :cameraId")
    fun get(systemDatabaseId: Long, cameraId: String): Flow<CameraEntityWithDewarpInfoAndMediaProfiles?>


    /**
     * Returns camera IDs for matching rows across every system, not just one.
     */
    @Transaction
    @Query("SELECT ${CameraEntity.CAMERA_ID} FROM ${CameraEntity.TABLE} WHERE ${CameraEntity.MODEL} = '${CameraEntity.MODEL_VIRTUAL_CAMERA}'")
    fun getAllVirtualCameraIds(): Flow<List<String>>

    @Transaction
    @Query("SELECT * FROM ${CameraEntity.TABLE} WHERE ${CameraEntity.SYSTEM_DATABASE_ID} = :systemDatabaseId")
    fun getAllForSystem(systemDatabaseId: Long): Flow<List<CameraEntityWithDewarpInfoAndMediaProfiles>>

    @Transaction
    @Query("SELECT * FROM ${CameraEntity.TABLE} WHERE ${CameraEntity.SYSTEM_DATABASE_ID} = :systemDatabaseId AND ${CameraEntity.CAMERA_ID} IN (:cameraIds)")
    fun get(systemDatabaseId: Long, cameraIds: List<String>): Flow<List<CameraEntityWithDewarpInfoAndMediaProfiles>>

    /**
     * Returns the deleted count. An empty list deletes every camera of the system, and rows with a
     * null camera_id survive because NOT IN evaluates to null for them.
     */
    @Query("DELETE FROM ${CameraEntity.TABLE} WHERE ${CameraEntity.SYSTEM_DATABASE_ID} = :systemDatabaseId AND ${CameraEntity.CAMERA_ID} NOT IN (:cameraIds)")
    fun deleteNotInList(systemDatabaseId: Long, cameraIds: List<String>): Int

    /**
     * Deletes all cameras of the given systems and returns how many rows went.
     */
    @Query("DELETE FROM ${CameraEntity.TABLE} WHERE ${CameraEntity.SYSTEM_DATABASE_ID} IN (:systemDatabaseIds)")
    fun delete(systemDatabaseIds:List<Long>): Int


}

package com.dortedex.acs.database.dewarp

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query

@Dao
interface DewarpInfoDao {
    /**
     * On conflict, the existing row is replaced by the new one.
     */
    @Insert(onConflict = REPLACE)
    fun insert(dewarpInfoEntities: List<DewarpInfoEntity>): List<Long>

    //Delete multi dewarp info with system id
    @Query("DELETE FROM ${DewarpInfoEntity.TABLE} WHERE ${DewarpInfoEntity.SYSTEM_DATABASE_ID} IN (:systemDatabaseIds)")
    fun delete(systemDatabaseIds: List<Long>): Int

    /**
     * Removes one system's rows whose camera id is not in the list, and returns how many rows
     * went. An empty list removes every row of that system.
     */
    @Query("DELETE FROM ${DewarpInfoEntity.TABLE} WHERE ${DewarpInfoEntity.SYSTEM_DATABASE_ID} = :systemDatabaseId  AND ${DewarpInfoEntity.CAMERA_ID} NOT IN (:cameraIds)")
    fun deleteNotInList(systemDatabaseId: Long, cameraIds: List<String>): Int
}

/*
 * Room queries for media profiles: an insert that skips duplicates, and deletes scoped by system
 * database id.
 */
package com.dortedex.acs.database.mediaprofile

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MediaProfileDao {

    /**
     * Returns one row id per entry, with -1 where the unique index made Room ignore the row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(mediaProfileEntities: List<MediaProfileEntity>): List<Long>

    @Query("DELETE FROM ${MediaProfileEntity.TABLE} " +
            "WHERE ${MediaProfileEntity.SYSTEM_ID} in (:systemDatabaseIds)")
    fun delete(systemDatabaseIds: List<Long>): Int

    /**
     * Rows whose camera_id is NULL never satisfy NOT IN against a non-empty list, so they are
     * kept.
     */
    @Query("DELETE FROM ${MediaProfileEntity.TABLE} WHERE ${MediaProfileEntity.SYSTEM_ID} = :systemDatabaseId " +
            "AND ${MediaProfileEntity.CAMERA_ID} NOT IN (:cameraIds)")
    fun deleteNotInList(systemDatabaseId: Long, cameraIds: List<String>): Int
}

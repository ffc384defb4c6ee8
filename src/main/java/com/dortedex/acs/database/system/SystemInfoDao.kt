/*
 * Room DAO for the user_system_info table, where a null remote_system_id marks a local (LAN)
 * system and a non-null one a remote system. The read queries return Flows that Room re-emits when
 * the table changes. Inserts replace any row that conflicts with a new one.
 */
package com.dortedex.acs.database.system

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SystemInfoDao {
    /**
     * Local and remote are split only by whether remote_system_id is null.
     */
    @Query("SELECT * FROM user_system_info WHERE remote_system_id IS NULL")
    fun getAllLocal(): Flow<List<SystemInfoEntity>>

    @Query("SELECT * FROM user_system_info WHERE remote_system_id IS NOT NULL")
    fun getAllRemote(): Flow<List<SystemInfoEntity>>

    @Query("SELECT * FROM user_system_info")
    fun getAll(): Flow<List<SystemInfoEntity>>

    @Query("SELECT COUNT(*) FROM user_system_info")
    fun getCount(): Flow<Int>

    @Query("SELECT * FROM user_system_info WHERE _id = :id")
    fun getSystemWithDatabaseId(id: Long): Flow<SystemInfoEntity>?

    @Query("SELECT * FROM user_system_info WHERE remote_system_id = :remoteSystemId")
    fun getRemoteSystem(remoteSystemId: String?): Flow<SystemInfoEntity?>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(systemInfoEntity: SystemInfoEntity): Long

    /**
     * Returns the new row ids in the same order as the input list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entities: List<SystemInfoEntity>): List<Long>

    /**
     * Writes every column of the row with the entity's _id; returns the number of rows changed.
     */
    @Update
    fun update(systemInfoEntity: SystemInfoEntity): Int

    /**
     * Deletes only remote rows and leaves local ones; returns how many rows were deleted.
     */
    @Query("DELETE FROM user_system_info WHERE remote_system_id IS NOT NULL")
    fun deleteAllRemote(): Int

    @Query("DELETE FROM user_system_info WHERE _id = :systemDatabaseId")
    fun delete(systemDatabaseId: Long): Int

    /**
     * Room expands the list into the IN clause, so an empty list matches no rows and returns 0.
     */
    @Query("DELETE FROM user_system_info WHERE remote_system_id IN (:remoteSystemIds)")
    fun deleteRemote(remoteSystemIds: List<String>): Int
}

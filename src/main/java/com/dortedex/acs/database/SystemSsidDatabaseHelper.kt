/*
 * Reads and writes rows in the content resolver's SYSTEM_SSID table, which link a system database
 * id to an SSID. Lookups work in both directions, from id to SSIDs and from SSID to ids, and they
 * run synchronously on the caller's thread. Writes through updateOrInsertAsync run on the object's
 * own IO scope and are serialized by a mutex. That scope uses a supervisor job and a handler that
 * logs failures.
 */
package com.dortedex.acs.database

import android.content.ContentResolver
import android.content.ContentValues
import com.dortedex.acs.Contract
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

object SystemSsidDatabaseHelper : CoroutineScope {

    /**
     * Returns an empty list when no rows match or when the query returns a null cursor.
     */
    fun getSsids(resolver: ContentResolver, systemDatabaseId: Long): MutableList<String> {
        val ssids: MutableList<String> = mutableListOf()
        resolver.query(Contract.SYSTEM_SSID.CONTENT_URI, null,
                "system_database_id = ?",
                arrayOf(systemDatabaseId.toString()), null)?.use {
            while (it.moveToNext()) {
                ssids.add(it.getString(it.getColumnIndexOrThrow("ssid")))
            }
        }
        return ssids
    }

    fun getSystems(resolver: ContentResolver, ssid: String): MutableList<Long> {
        val systems: MutableList<Long> = mutableListOf()
        resolver.query(Contract.SYSTEM_SSID.CONTENT_URI, null,
                "ssid = ?",
                arrayOf(ssid), null)?.use {
            while (it.moveToNext()) {
                systems.add(it.getLong(it.getColumnIndexOrThrow("system_database_id")))
            }
        }
        return systems
    }

    fun deleteSsid(resolver: ContentResolver, systemDataBaseId: Long) {
        resolver.delete(Contract.SYSTEM_SSID.CONTENT_URI,
                "system_database_id = ?",
                arrayOf(systemDataBaseId.toString()))
    }

    fun deleteSingleSsid(resolver: ContentResolver, systemDataBaseId: Long, ssid: String) {
        resolver.delete(Contract.SYSTEM_SSID.CONTENT_URI,
                "system_database_id = ? AND ssid = ?",
                arrayOf(systemDataBaseId.toString(), ssid))
    }

    /**
     * Updates the matching row for this id and SSID pair, and inserts a new row only when the
     * update changed nothing. It returns at once, before the write happens.
     */
    fun updateOrInsertAsync(resolver: ContentResolver, systemDataBaseId: Long, ssid: String) {
        launch {
            val contentValues = ContentValues().apply {
                put("system_database_id", systemDataBaseId)
                put("ssid", ssid)
            }
            // The lock keeps the update-then-insert sequence atomic across concurrent calls in
            // this process. Without it, two calls for the same pair could both see zero updated
            // rows and both insert.
            writeMutex.withLock {
                if (resolver.update(Contract.SYSTEM_SSID.CONTENT_URI, contentValues,
                                "system_database_id = ? AND ssid = ?",
                                arrayOf(systemDataBaseId.toString(), ssid)) <= 0) {
                    insert(resolver, contentValues)
                }
            }
        }
    }

    private fun insert(resolver: ContentResolver, contentValues: ContentValues) {
        resolver.insert(Contract.SYSTEM_SSID.CONTENT_URI, contentValues)
    }

    private val writeMutex = Mutex()

    /**
     * A SupervisorJob keeps the scope usable after one child fails, so later writes can still
     * launch.
     */
    private val job: CompletableJob = SupervisorJob()

    private val exceptionHandler = CoroutineExceptionHandler { _, e ->
        AxisLog.e("Async write failed", e)
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO + exceptionHandler
}

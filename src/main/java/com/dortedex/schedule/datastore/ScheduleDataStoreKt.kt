/*
 * Gives every Context one process-wide DataStore of SchedulesData, kept in the named file and
 * encoded by ScheduleSerializer.
 */
@file:JvmName("ScheduleDataStoreKt")

package com.dortedex.schedule.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import com.dortedex.schedule.proto.SchedulesData

private const val DATA_STORE_FILE_NAME = "schedule_data_store"

internal val Context.scheduleDataStore: DataStore<SchedulesData> by dataStore(
    fileName = DATA_STORE_FILE_NAME,
    serializer = ScheduleSerializer
)

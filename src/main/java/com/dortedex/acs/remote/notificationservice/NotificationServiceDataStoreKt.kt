/*
 * Declares the Preferences DataStore that backs the notification-service flag.
 */
@file:JvmName("NotificationServiceDataStoreKt")

package com.dortedex.acs.remote.notificationservice

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val DATA_STORE_NAME = "notification_service_data_store"

/**
 * The delegate keeps one store instance per process for this file name.
 */
internal val Context.nsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = DATA_STORE_NAME
)

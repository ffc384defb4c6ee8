/*
 * Turns three notification settings into Boolean flows by listening to shared-preference changes.
 * Each collection registers its own listener, sends the current value first, drops repeated values
 * and unregisters once the collector stops.
 */
package com.dortedex.acs.settings

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The notification settings as flows: each emits the current value, then every change.
 */
object SettingsPrefsFlows {

    val remoteNotificationsAllowed: Flow<Boolean> =
        booleanFlow(SettingsPrefsHelper.REMOTE_NOTIFICATIONS_KEY) { SettingsPrefsHelper.allowRemoteNotifications() }

    val receiveCalls: Flow<Boolean> =
        booleanFlow(SettingsPrefsHelper.RECEIVE_DOORSTATION_CALLS_KEY) { SettingsPrefsHelper.receiveDoorstationCalls() }

    val showCustomNotifications: Flow<Boolean> =
        booleanFlow(SettingsPrefsHelper.SHOW_SERVER_NOTIFICATIONS_KEY) { SettingsPrefsHelper.showServerNotifications() }

    private fun booleanFlow(key: String, read: () -> Boolean): Flow<Boolean> = callbackFlow {
        val prefs = SettingsPrefsHelper.prefs
        // Changes to other keys are ignored; the value is read through the helper's getter rather
        // than the prefs argument, so the helper's own default applies.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (changedKey == key) trySend(read())
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Sent after registering, so a change that lands between the two calls is not lost; any
        // duplicate value is dropped by distinctUntilChanged.
        trySend(read())
        // Holds the flow open until the collector cancels, and only then removes the listener.
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()
}

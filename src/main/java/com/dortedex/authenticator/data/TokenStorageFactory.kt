/*
 * Picks a token store: the encrypted shared-preferences instance when it can be built, otherwise a
 * store that keeps nothing. Either way the telemetry hook is told which kind was created.
 */
package com.dortedex.authenticator.data

import android.content.Context

import com.dortedex.authenticator.domain.valueobject.EncryptedSharedPrefs
import com.dortedex.authenticator.domain.valueobject.NoOp
import com.dortedex.authenticator.telemetry.TelemetryHook
import com.dortedex.lib.log.AxisLog

class TokenStorageFactory(private val telemetryHook: TelemetryHook) {

    fun getStorage(context: Context): TokenStorage {
        return try {
            val result = EncryptedSharedPreferencesTokenStorage.getInstance(context)
            telemetryHook.onAuthStorageCreated(EncryptedSharedPrefs)
            result
        } catch (e: Exception) {
            AxisLog.w("Failed to create encrypted shared preferences, falling back to non-persisting storage", e)
            telemetryHook.onAuthStorageCreated(NoOp)
            NoOpTokenStorage()
        }
    }
}

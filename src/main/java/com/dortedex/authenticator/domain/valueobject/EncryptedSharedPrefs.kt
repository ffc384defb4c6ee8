/*
 * Singleton StorageType whose telemetry name is fixed as EncryptedSharedPrefs.
 */
package com.dortedex.authenticator.domain.valueobject

data object EncryptedSharedPrefs : StorageType {
    override val telemetryName: String = "EncryptedSharedPrefs"
}

package com.dortedex.authenticator.domain.valueobject

/** Storage backend types. */
sealed interface StorageType {
    /** Name used for telemetry. */
    val telemetryName: String
}

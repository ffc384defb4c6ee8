package com.dortedex.authenticator.domain.valueobject

/**
 * Tokens are kept in memory only and are lost when the process ends.
 */
data object NoOp : StorageType {
    override val telemetryName: String = "NoOp"
}

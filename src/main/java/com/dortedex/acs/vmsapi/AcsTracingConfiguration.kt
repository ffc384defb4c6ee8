/*
 * Gives TracingRepository a fixed owner, service and team identity, a logger, and a collector
 * endpoint. The endpoint is chosen from the environment, which is read from StagingToggle on every
 * access. Flipping the toggle therefore switches endpoints without a new instance.
 */
package com.dortedex.acs.vmsapi

import com.dortedex.acs.StagingToggle
import com.dortedex.lib.log.logger.Logger
import com.dortedex.lib.tracing.TracingRepository

class AcsTracingConfiguration(
    val log: Logger,
    private val stagingToggle: StagingToggle = StagingToggle(),
) : TracingRepository.Configuration {
    override val owner = object : TracingRepository.Configuration.Owner {
        override val ownerName: String get() = OWNER
        override val serviceName: String get() = SERVICE_NAME
        override val teamName: String get() = TEAM
    }

    /**
     * Exposed as a lambda that returns the constructor's log, not as the logger itself.
     */
    override val logger: () -> Logger = { log }

    /**
     * The environment getter only yields Staging or Production, so the else branch covers
     * Production.
     */
    override val collectorUrl get() = when(environment) {
        TracingRepository.Configuration.Environment.Staging -> "https://otelcol.stage.tracing.example/otlp/http/v1/traces"
        else -> "https://otelcol.prod.tracing.example/otlp/http/v1/traces"
    }

    override val environment
        get() = if (stagingToggle.enabled) {
            TracingRepository.Configuration.Environment.Staging
        } else {
            TracingRepository.Configuration.Environment.Production
        }

    companion object {
        private const val SERVICE_NAME = "android-acs-pro"
        private const val TEAM = "mobile-apps"
        private const val OWNER = "forkbeard"
    }
}

/*
 * Wraps another Logger and forwards every call to it, first running each message text through
 * LogRedactor with the configured redaction rules. The level, the throwable and the kind of call
 * reach the wrapped logger unchanged, and each message is redacted once, just before it is
 * forwarded.
 */
package com.dortedex.lib.log.logger

import com.dortedex.lib.log.LogLevel
import com.dortedex.lib.log.LogRedactionConfig
import com.dortedex.lib.log.LogRedactor

/**
 * A [Logger] implementation that redacts messages according to a [LogRedactionConfig] before
 * forwarding them to another [Logger].
 */
internal class RedactingLogger(
    private val logger: Logger,
    private val redactionConfig: LogRedactionConfig = LogRedactionConfig.emptyRedactor
) : Logger {
    /**
     * Only the message text is redacted; the throwable's own message and stack trace are forwarded
     * as given.
     */
    override fun log(level: LogLevel, log: String, t: Throwable) {
        logger.log(level, redacted(log), t)
    }

    override fun log(level: LogLevel, log: String) {
        logger.log(level, redacted(log))
    }

    override fun e(log: String, t: Throwable) {
        logger.e(redacted(log), t)
    }

    override fun e(log: String) {
        logger.e(redacted(log))
    }

    override fun w(log: String, t: Throwable) {
        logger.w(redacted(log), t)
    }

    override fun w(log: String) {
        logger.w(redacted(log))
    }

    override fun i(log: String, t: Throwable) {
        logger.i(redacted(log), t)
    }

    override fun i(log: String) {
        logger.i(redacted(log))
    }

    override fun d(log: String, t: Throwable) {
        logger.d(redacted(log), t)
    }

    override fun d(log: String) {
        logger.d(redacted(log))
    }

    override fun v(log: String, t: Throwable) {
        logger.v(redacted(log), t)
    }

    override fun v(log: String) {
        logger.v(redacted(log))
    }

    override fun dev(log: String, t: Throwable) {
        logger.dev(redacted(log), t)
    }

    override fun dev(log: String) {
        logger.dev(redacted(log))
    }

    /**
     * This call carries no message text, so it is forwarded without redaction.
     */
    override fun stackTrace() {
        logger.stackTrace()
    }

    /**
     * Every forwarding method sends its text through this one helper, so redaction behaviour for
     * all levels changes here.
     */
    private fun redacted(text: String): String = LogRedactor.redact(text, redactionConfig)
}

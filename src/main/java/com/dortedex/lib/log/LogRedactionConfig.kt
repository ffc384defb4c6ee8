package com.dortedex.lib.log

/**
 * Every member has a default, so an implementation overrides only what it changes.
 */
interface LogRedactionConfig {
    /**
     * Set of rules describing which parts of log messages should be redacted.
     * Optional, defaults to empty.
     */
    val redactionRules: Set<RedactionRule>
        get() = emptySet()

    /**
     * Whether the lib's internal base set of rules is used as well.
     * Optional, defaults to true.
     */
    val useBaseSet: Boolean
        get() = true

    /**
     * Whether console output is redacted as well.
     * Optional, defaults to false.
     */
    val redactToConsole: Boolean
        get() = false

    companion object {
        /**
         * This turns off the base set and keeps the empty default rules, so no rule applies.
         */
        internal val emptyRedactor: LogRedactionConfig = object : LogRedactionConfig {
            override val useBaseSet: Boolean = false
        }

        /**
         * Group 1 is the redacted part: the bearer token, and the dotted IPv4 address without its
         * scheme.
         */
        val RULE_BASE_SET = setOf(
            RedactionRule.Regex(Regex("Authorization: Bearer ([a-zA-Z0-9-_.]+)"), 1),
            RedactionRule.Regex(Regex("(?:https?://)?((?:[0-9]{1,3}\\.){3}[0-9]{1,3})"), 1)
        )
    }
}

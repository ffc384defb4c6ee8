/*
 * Runs every rule in turn on the log message, each on the previous rule's output; regex matches
 * become REDACTED, custom rules rewrite text themselves, and the base set joins only when
 * useBaseSet is true.
 */
package com.dortedex.lib.log

object LogRedactor {
    const val REDACTED = "<redacted>"

    fun redact(
        message: String,
        config: LogRedactionConfig,
    ): String {
        var result = message
        val rules =
            config.redactionRules +
                if (config.useBaseSet) LogRedactionConfig.RULE_BASE_SET else emptySet()
        for (rule in rules) {
            result =
                when (rule) {
                    is RedactionRule.Regex -> redact(rule, result, REDACTED)
                    is RedactionRule.Custom -> rule.rule(result)
                }
        }
        return result
    }
}

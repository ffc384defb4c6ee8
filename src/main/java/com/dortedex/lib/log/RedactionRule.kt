package com.dortedex.lib.log

/**
 * A rule describing which part of a log message is redacted.
 */
sealed class RedactionRule {
    /**
     * Replaces the text that [group] of each match of [regex] captured.
     */
    data class Regex(val regex: kotlin.text.Regex, val group: Int = 0) : RedactionRule()

    /**
     * Hands the whole message to [rule], which returns the redacted message.
     */
    class Custom(val rule: (String) -> String) : RedactionRule()
}

/**
 * Replaces the captured group of every match of [rule] in [message] with [replacement].
 */
fun redact(rule: RedactionRule.Regex, message: String, replacement: String): String {
    val result = StringBuilder()
    var last = 0
    for (match in rule.regex.findAll(message)) {
        val range = match.groups[rule.group]?.range ?: continue
        result.append(message, last, range.first).append(replacement)
        last = range.last + 1
    }
    return result.append(message, last, message.length).toString()
}

/*
 * Checks LogRedactor.redact with a config's own rules plus the base set that an empty
 * LogRedactionConfig object keeps, and with emptyRedactor, which leaves text as it is.
 */
package com.dortedex.lib.log

import org.junit.Assert.assertEquals
import org.junit.Test

class LogRedactorTest {

    @Test
    fun configRulesRunBeforeTheBaseSetAndOnlyTheCapturedGroupIsReplaced() {
        val config = object : LogRedactionConfig {
            override val redactionRules = setOf(
                RedactionRule.Regex(Regex("user=(\\w+)&pass=(\\w+)"), 2),
                RedactionRule.Custom { it.replace("10.1.2.3", "gateway") },
            )
        }
        assertEquals(
            "user=root&pass=<redacted> at http://gateway/x and <redacted>",
            LogRedactor.redact("user=root&pass=hunter2 at http://10.1.2.3/x and 172.16.0.1", config)
        )
    }

    @Test
    fun withoutTheBaseSetNothingElseIsRedacted() {
        val text = "Authorization: Bearer abc 10.1.2.3"
        assertEquals(text, LogRedactor.redact(text, LogRedactionConfig.emptyRedactor))
        // The anonymous object overrides nothing, so its default rules redact both the bearer
        // token and the address.
        assertEquals("Authorization: Bearer <redacted> <redacted>", LogRedactor.redact(text, object : LogRedactionConfig {}))
    }
}

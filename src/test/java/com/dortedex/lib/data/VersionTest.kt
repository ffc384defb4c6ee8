/*
 * Pins Version's parsing and ordering: part-by-part numeric comparison, prefixes and suffixes, and
 * the UNKNOWN_VERSION that unparsable input maps to.
 */
package com.dortedex.lib.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionTest {

    @Test
    fun versionsCompareByNumbersNotText() {
        val versions = listOf("2.10", "2.9.1", "2.9", "2.38.1.4", "1.0.0").map(Version::fromString)
        // As text, "2.10" would sort before "2.9"; compared by numbers it comes after 2.9.1. Parts
        // not given print as 0.
        assertEquals(listOf("1.0.0", "2.9.0", "2.9.1", "2.10.0", "2.38.1.4"), versions.sorted().map { it.asString })
        assertTrue(Version.fromString("2.38").isGreaterThanOrEqual(Version(2, 38)))
        assertTrue(Version.ZERO_VERSION < Version.fromString("0.0.1"))
    }

    @Test
    fun parsingKeepsPrefixAndReleaseAndMapsGarbageToUnknown() {
        // The "-rc4" suffix is not kept as text; its 4 becomes the fourth part.
        assertEquals(Version(1, 2, 3, 4, ""), Version.fromString("1.2.3-rc4"))
        val prefixed = Version.fromString("release-2.5")
        assertEquals(Version(2, 5, 0, 0, "release"), prefixed)
        // Any prefixed version ranks above an unprefixed one; prefixes that differ don't compare.
        assertTrue(prefixed > Version.fromString("9.0"))
        assertNull(prefixed.compareToWithPrefix(Version.fromString("beta-1.0")))

        val unknown = Version.fromStringAllowUnknownVersion("not a version")
        assertSame(Version.UNKNOWN_VERSION, unknown)
        assertSame(Version.UNKNOWN_VERSION, Version.fromStringAllowUnknownVersion(null))
        // UNKNOWN_VERSION ranks above any numeric version and compares equal to itself.
        assertTrue(unknown > Version.fromString("999.0") && unknown.compareTo(Version.UNKNOWN_VERSION) == 0)
    }

    @Test
    fun theUnknownVersionIsAboveAPrefixedVersionFromEitherSide() {
        val prefixed = Version.fromString("release-2.5")
        assertTrue(prefixed < Version.UNKNOWN_VERSION && Version.UNKNOWN_VERSION > prefixed)
        assertSame(Version.UNKNOWN_VERSION, listOf(Version.UNKNOWN_VERSION, prefixed).max())
    }

    @Test
    fun aNumberTooLargeForAnIntIsAnUnknownVersion() {
        // The last part exceeds Int.MAX_VALUE (2147483647), so the whole string is treated as
        // unknown rather than cut short.
        assertSame(Version.UNKNOWN_VERSION, Version.fromStringAllowUnknownVersion("6.4.20240613123456"))
    }
}

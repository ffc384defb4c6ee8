/*
 * Checks ResolutionUtils.parseResolution on width-by-height text, on a named format whose size
 * depends on the video standard given second, and on text it can not read.
 */
package com.dortedex.lib.media.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ResolutionUtilsTest {
    @Test
    fun widthByHeightIsRead() {
        assertEquals(Resolution(1920, 1080), ResolutionUtils.parseResolution("1920x1080", "pal"))
    }

    @Test
    fun namedFormatsDependOnTheVideoStandard() {
        assertEquals(Resolution(704, 576), ResolutionUtils.parseResolution("4CIF", "pal"))
        // The name's case does not matter, and ntsc gives 480 lines where pal gives 576.
        assertEquals(Resolution(704, 480), ResolutionUtils.parseResolution("4cif", "ntsc"))
    }

    @Test
    fun unreadableTextGivesNull() {
        assertNull(ResolutionUtils.parseResolution("big", "pal"))
        // A readable width with an unreadable height still gives null rather than a partial
        // result.
        assertNull(ResolutionUtils.parseResolution("1920xwide", "pal"))
    }
}

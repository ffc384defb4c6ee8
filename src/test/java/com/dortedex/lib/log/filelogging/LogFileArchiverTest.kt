/*
 * Drives LogFileArchiver on a temporary folder: the test writes the live app.log itself, asks
 * after each write whether it must be archived, and reads the combined log back.
 */
package com.dortedex.lib.log.filelogging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class LogFileArchiverTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun fullLogIsRotatedAndCombinedOldestFirst() {
        val dir = folder.root
        // The limit is 4 bytes and 3 files in all. "one\n" and "two\n" are 4 bytes each and are
        // archived. "3\n" is 2 bytes, so it stays and is then overwritten by the next writeText.
        val archiver = LogFileArchiver(dir.path, "app", maxFileSizeBytes = 4, numberOfArchivedFiles = 3)
        fun live() = File(dir, "app.log")

        live().writeText("one\n")
        assertTrue(archiver.archiveIfNeeded())
        live().writeText("two\n")
        assertTrue(archiver.archiveIfNeeded())
        live().writeText("3\n")
        assertFalse(archiver.archiveIfNeeded())
        live().writeText("four\n")
        assertTrue(archiver.archiveIfNeeded())
        live().writeText("five")

        // Three files in all: the live log and two archives; "one" has been dropped.
        assertEquals(setOf("app.log", "app1.log", "app2.log"), dir.list()!!.toSet())
        // "five" was written without a newline but ends with one in the combined text; "one" and
        // "3" are absent.
        assertEquals("two\nfour\nfive\n", archiver.getCombinedLog()!!.readText())
    }
}

package com.dortedex.lib.log

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.zip.ZipInputStream

/**
 * The app log: messages go to the log file (redacted where asked) and the file is shared as a zip
 * through the log FileProvider, as Report a problem does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AxisLogTest {

    @After
    fun tearDown() {
        AxisLog.disableFileLogging()
        AxisLog.logRedactionConfig = LogRedactionConfig.emptyRedactor
    }

    @Test
    fun logWritesRedactedMessagesAndSharesThemAsZip() {
        val context = RuntimeEnvironment.getApplication()
        // As the app sets it up at start: file logging, and redaction by the base set of rules.
        AxisLog.logRedactionConfig = object : LogRedactionConfig {}
        // An earlier test's application may have set file logging up on its own (old) files dir.
        AxisLog.disableFileLogging()
        AxisLog.enableFileLogging(context)
        AxisLog.i("Connecting to https://192.168.0.10:443, Authorization: Bearer abc-123_x", redact = true)
        AxisLog.w("Kept as it is: 10.0.0.1")

        var chooser: Intent? = null
        AxisLog.shareLog(context, object : AxisLog.OnShareLogCallback {
            override fun onSuccess(chooserIntent: Intent) {
                chooser = chooserIntent
            }

            override fun onFailure() = fail("sharing failed")
        }, "Systems: 2")
        val deadline = System.currentTimeMillis() + 10_000
        while (chooser == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        @Suppress("DEPRECATION")
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/zip", share.type)
        @Suppress("DEPRECATION")
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("${context.packageName}.log", uri.authority)
        val text = ZipInputStream(context.contentResolver.openInputStream(uri)).use {
            assertTrue(it.nextEntry!!.name.endsWith(".log"))
            it.readBytes().decodeToString()
        }
        assertTrue(text, text.contains("INFO  ") && text.contains("Connecting to https://<redacted>:443, Authorization: Bearer <redacted>"))
        assertFalse(text.contains("abc-123_x") || text.contains("192.168.0.10"))
        assertTrue(text.contains("WARNING") && text.contains("Kept as it is: 10.0.0.1"))
        assertTrue(text.contains("---Device info---") && text.endsWith("---Application info---\nSystems: 2"))
    }
}

/*
 * Logs the action and puts a certificate ID on the system clipboard as plain text labelled
 * "Certificate Id".
 */
package com.dortedex.acs.helpers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dortedex.lib.log.AxisLog

object ClipboardHelper {
    fun copyCertIdIntoClipboard(certificateId: String, context: Context) {
        AxisLog.i("User copied the certificate Id.")
        // Copy certId into the clipboard
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let {
            it.setPrimaryClip(ClipData.newPlainText("Certificate Id", certificateId))
        }
    }
}

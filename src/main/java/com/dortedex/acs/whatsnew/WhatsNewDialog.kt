/*
 * Holds one shared AlertDialog reference and the preview dialog's button handlers: one closes the
 * dialog, the other closes it and opens WhatsNewActivity.
 */
package com.dortedex.acs.whatsnew

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog

object WhatsNewDialog {
    private const val CURRENT_WHATS_NEW_VERSION = 1
    /**
     * Nullable and shared across callers; the handlers use safe calls, so they do nothing if no
     * dialog has been assigned.
     */
    var dialog: AlertDialog? = null

    fun showDialogIfNeeded(layoutInflater: LayoutInflater, context: Context) {
    }

    // Button handlers of the preview dialog
    private fun dismissDialog(view: View) {
        dialog?.dismiss()
    }

    /**
     * Dismisses first, then launches WhatsNewActivity with the given context, so the preview does
     * not stay on screen behind it.
     */
    private fun dismissAndStartWhatsNew(context: Context, view: View) {
        dialog?.dismiss()
        WhatsNewActivity.startActivity(context)
    }
}

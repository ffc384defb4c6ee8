package com.dortedex.acs.video

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dortedex.acs.R
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.helpers.DialogBuilder

/**
 * Shows one error dialog at a time for a video screen. Its button runs the listener set with
 * [setErrorDialogClickListener] (for example a retry).
 */
class ErrorDialogHandler(private val activity: Activity) {

    private var dialog: AlertDialog? = null
    private var clickListener: (() -> Unit)? = null

    fun setErrorDialogClickListener(listener: () -> Unit) {
        clickListener = listener
    }

    /** Shows the title and message of [errorData]; a cancelled request has no title and no dialog. */
    fun showError(errorData: ErrorData) {
        val titleId = errorData.getUiTitleId()
        if (titleId == -1) return
        show(activity.getString(titleId), errorData.getUiMessage(activity))
    }

    fun showError(messageId: Int) {
        show(activity.getString(R.string.app_d_error_title), activity.getString(messageId))
    }

    private fun show(title: String, message: String) {
        if (activity.isFinishing || activity.isDestroyed) return
        dialog?.dismiss()
        val okListener = DialogInterface.OnClickListener { d, _ ->
            d.dismiss()
            clickListener?.invoke()
        }
        dialog = DialogBuilder(activity).createErrorMessage(okListener, title, message).also { it.show() }
    }
}

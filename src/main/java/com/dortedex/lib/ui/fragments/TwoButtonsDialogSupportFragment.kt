/*
 * Shows an AlertDialog with a title, a message and a positive and a negative button. The
 * companion's showDialog copies every option into a fresh retained instance and commits it through
 * show, which returns false when the state was already saved. Subclasses (the checkbox and
 * input-field dialogs) fill the same fields and extend the AlertDialog built here.
 */
package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.log.AxisLog

open class TwoButtonsDialogSupportFragment : DialogFragment() {

    // config fields
    protected var title: String? = null
    protected var message: String? = null
    protected var positiveButtonLabel: String? = null
    protected var negativeButtonLabel: String? = null
    protected var positiveCallback: DialogInterface.OnClickListener? = null
    protected var negativeCallback: DialogInterface.OnClickListener? = null
    protected var cancelOnTouchOutside: Boolean = true
    protected var cancelOnBack: Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment's cancelable state is applied to the dialog it hosts, so the back key is
        // set here rather than on the dialog.
        isCancelable = cancelOnBack
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonLabel, positiveCallback)
            .setNegativeButton(negativeButtonLabel, negativeCallback)
            .create()
            .apply { setCanceledOnTouchOutside(cancelOnTouchOutside) }
    }

    override fun onDestroyView() {
        // A retained dialog would otherwise be dismissed when only its view is recreated.
        dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    companion object {

        /**
         * Commits the dialog; false when the activity's state was already saved.
         */
        fun show(dialog: DialogFragment, fragmentManager: FragmentManager, tag: String): Boolean {
            return try {
                dialog.show(fragmentManager, tag)
                true
            } catch (e: IllegalStateException) {
                AxisLog.e("Dialog couldn't be shown, activity was most likely destroyed", e)
                false
            }
        }

        fun showDialog(title: String?, message: String?,
                       positiveLabel: String?, negativeLabel: String?,
                       tag: String, fragmentManager: FragmentManager,
                       cancelOnTouchOutside: Boolean = true,
                       cancelOnBack: Boolean = true,
                       positiveBtnListener: DialogInterface.OnClickListener? = null,
                       negativeBtnListener: DialogInterface.OnClickListener? = null): Boolean {
            val fragment = TwoButtonsDialogSupportFragment().apply {
                // The options live only in fields, so the instance is kept across configuration
                // changes.
                setRetainInstance(true)
                this.title = title
                this.message = message
                this.positiveButtonLabel = positiveLabel
                this.negativeButtonLabel = negativeLabel
                this.positiveCallback = positiveBtnListener
                this.negativeCallback = negativeBtnListener
                this.cancelOnTouchOutside = cancelOnTouchOutside
                this.cancelOnBack = cancelOnBack
            }
            return show(fragment, fragmentManager, tag)
        }
    }
}

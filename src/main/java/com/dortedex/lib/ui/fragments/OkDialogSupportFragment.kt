/*
 * Shows an AlertDialog with a title, a message and one button. showDialog copies the options into
 * a fresh retained instance and commits it; it returns false when the state was already saved.
 */
package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * The options live in plain fields filled by the companion before commit, not in arguments, so
 * they survive recreation only because the instance is retained.
 */
open class OkDialogSupportFragment : DialogFragment() {

    // config fields
    protected var title: String? = null
    protected var message: String? = null
    protected var btnText: String? = null
    protected var btnListener: DialogInterface.OnClickListener? = null
    protected var cancelOnTouchOutside: Boolean = true
    protected var cancelOnBack: Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This is set on the fragment, which applies it to the dialog it hosts; false keeps the
        // back key from closing the dialog.
        isCancelable = cancelOnBack
        // The single positive button runs btnListener, if one was given, and the dialog then
        // closes on its own as an AlertDialog button does.
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(btnText, btnListener)
            .create()
            .apply { setCanceledOnTouchOutside(cancelOnTouchOutside) }
    }

    override fun onDestroyView() {
        // Without this, a retained dialog would be dismissed when only its view is torn down
        // during a configuration change.
        dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    companion object {

        /** A dialog with a message and one button, without a title. */
        fun showDialog(message: String?, btnText: String?, tag: String, fragmentManager: FragmentManager): Boolean =
            showDialog(null, message, btnText, tag, fragmentManager)

        /**
         * Both cancel options default to true here.
         */
        fun showDialog(title: String?, message: String?, btnText: String?,
                       tag: String, fragmentManager: FragmentManager,
                       btnListener: DialogInterface.OnClickListener? = null): Boolean =
            showDialog(title, message, btnText, tag, fragmentManager, true, true, btnListener)

        /**
         * The full form, which both shorter overloads call.
         */
        fun showDialog(title: String?, message: String?, btnText: String?,
                       tag: String, fragmentManager: FragmentManager,
                       cancelOnTouchOutside: Boolean,
                       cancelOnBack: Boolean,
                       btnListener: DialogInterface.OnClickListener? = null): Boolean {
            val fragment = OkDialogSupportFragment().apply {
                // Retaining keeps the field values across configuration changes; a fresh instance
                // built by the framework would have every field at its default.
                setRetainInstance(true)
                this.title = title
                this.message = message
                this.btnText = btnText
                this.btnListener = btnListener
                this.cancelOnTouchOutside = cancelOnTouchOutside
                this.cancelOnBack = cancelOnBack
            }
            // The shared helper catches the IllegalStateException thrown when committing after
            // state save, logs it and returns false instead.
            return TwoButtonsDialogSupportFragment.show(fragment, fragmentManager, tag)
        }
    }
}

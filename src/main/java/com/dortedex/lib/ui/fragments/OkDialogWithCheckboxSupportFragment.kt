/*
 * A one-button dialog with a checkbox under its message (e.g. "Don't show again"). The checkbox
 * reports each change to the caller's listener.
 */
package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager

/**
 * Adds only the checkbox text and its listener; the title, message, button and cancel options come
 * from the parent's fields and dialog.
 */
class OkDialogWithCheckboxSupportFragment : OkDialogSupportFragment() {

    private var checkboxText: String? = null
    private var checkListener: CompoundButton.OnCheckedChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent builds its dialog with AlertDialog.Builder, so this cast holds.
        val dialog = super.onCreateDialog(savedInstanceState) as AlertDialog
        // The checkbox is placed as the dialog's custom view under the message; with a null
        // checkListener its changes are not reported.
        dialog.setView(createCheckbox(requireActivity(), checkboxText, checkListener))
        return dialog
    }

    companion object {

        fun showDialog(title: String?, message: String?, btnText: String?, checkboxText: String?,
                       tag: String, fragmentManager: FragmentManager,
                       cancelOnTouchOutside: Boolean = true,
                       cancelOnBack: Boolean = true,
                       btnListener: DialogInterface.OnClickListener? = null,
                       checkListener: CompoundButton.OnCheckedChangeListener? = null): Boolean {
            val fragment = OkDialogWithCheckboxSupportFragment().apply {
                // Retained for the same reason as the parent: all options, the checkbox ones
                // included, are held only in fields.
                setRetainInstance(true)
                this.title = title
                this.message = message
                this.btnText = btnText
                this.btnListener = btnListener
                this.cancelOnTouchOutside = cancelOnTouchOutside
                this.cancelOnBack = cancelOnBack
                this.checkboxText = checkboxText
                this.checkListener = checkListener
            }
            // This returns false, and nothing is shown, when the fragment manager has already
            // saved its state.
            return TwoButtonsDialogSupportFragment.show(fragment, fragmentManager, tag)
        }
    }
}

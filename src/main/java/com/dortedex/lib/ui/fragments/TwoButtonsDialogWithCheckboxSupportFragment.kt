/*
 * A two-button dialog with a checkbox under its message (e.g. "Don't show again"). The checkbox
 * reports each change to the caller's listener; the buttons behave as in the parent class.
 */
package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager

/**
 * Extends the two-button dialog only with the checkbox text and its listener; both buttons and
 * both cancel options come from the parent.
 */
class TwoButtonsDialogWithCheckboxSupportFragment : TwoButtonsDialogSupportFragment() {

    private var checkboxText: String? = null
    private var checkListener: CompoundButton.OnCheckedChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent creates its dialog with AlertDialog.Builder, so this cast to the framework
        // AlertDialog holds.
        val dialog = super.onCreateDialog(savedInstanceState) as android.app.AlertDialog
        // The checkbox becomes the dialog's custom view; setting it here, before the dialog is
        // shown, puts it under the message.
        dialog.setView(createCheckbox(requireActivity(), checkboxText, checkListener))
        return dialog
    }

    companion object {

        fun showDialog(title: String?, message: String?,
                       positiveLabel: String?, negativeLabel: String?, checkboxText: String?,
                       tag: String, fragmentManager: FragmentManager,
                       cancelOnTouchOutside: Boolean = true,
                       cancelOnBack: Boolean = true,
                       positiveBtnListener: DialogInterface.OnClickListener? = null,
                       negativeBtnListener: DialogInterface.OnClickListener? = null,
                       checkListener: CompoundButton.OnCheckedChangeListener? = null): Boolean {
            val fragment = TwoButtonsDialogWithCheckboxSupportFragment().apply {
                // Without retaining, a recreated fragment would lose the labels, callbacks and
                // checkbox options, since they live only in fields.
                setRetainInstance(true)
                this.title = title
                this.message = message
                this.positiveButtonLabel = positiveLabel
                this.negativeButtonLabel = negativeLabel
                this.positiveCallback = positiveBtnListener
                this.negativeCallback = negativeBtnListener
                this.cancelOnTouchOutside = cancelOnTouchOutside
                this.cancelOnBack = cancelOnBack
                this.checkboxText = checkboxText
                this.checkListener = checkListener
            }
            // The parent's show returns false instead of throwing when the fragment manager has
            // already saved its state.
            return show(fragment, fragmentManager, tag)
        }
    }
}

/** The checkbox both checkbox dialogs show under their message. */
internal fun createCheckbox(context: android.content.Context, text: String?,
                            listener: CompoundButton.OnCheckedChangeListener?): CheckBox {
    // Converts 20 dp to pixels and truncates; at a density of 2.625 this gives 52.5, which becomes
    // 52 px.
    val padding = (20 * context.resources.displayMetrics.density).toInt()
    return CheckBox(context).apply {
        this.text = text
        // Only the sides get padding, so the checkbox lines up with the message text while adding
        // no vertical space.
        setPadding(padding, 0, padding, 0)
        // A null listener leaves checked changes unreported.
        setOnCheckedChangeListener(listener)
    }
}

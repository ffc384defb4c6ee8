/*
 * Shows a two-button dialog with a text field whose contents are handed to the caller when the
 * positive button is pressed. onCreateDialog inflates the field layout and applies the default
 * text, input type and hint. It then installs a positive listener that reads the field, delegates
 * dialog creation to the parent class, and attaches the inflated view to the resulting
 * AlertDialog. The companion's showDialog fills the inherited and local config fields on a new
 * retained instance and commits it with the inherited show helper.
 */
package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.ui.R

class TwoButtonsDialogWithInputFieldSupportFragment : TwoButtonsDialogSupportFragment() {

    // config fields
    private var inputTextPositiveCallback: ((String) -> Unit)? = null
    private var defaultText: String? = null
    /**
     * Null leaves the input type defined by the layout untouched. The same applies to a null hint.
     */
    private var inputType: Int? = null
    private var hint: String? = null

    // UI fields
    private var textInput: EditText? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = View.inflate(activity, R.layout.text_input, null)
        textInput = view.findViewById(R.id.text_input)
        textInput?.setText(defaultText)
        inputType?.let { textInput?.inputType = it }
        hint?.let { textInput?.hint = it }
        // This must be assigned before super.onCreateDialog, because the parent wires its buttons
        // from positiveCallback during that call.
        this.positiveCallback = DialogInterface.OnClickListener { _, _ -> inputTextPositiveCallback?.invoke(textInput?.text.toString()) }
        // The view is set on the created dialog before it is shown, so it takes the place of any
        // view the parent builder supplied.
        return (super.onCreateDialog(savedInstanceState) as AlertDialog).apply {
            setView(view)
        }
    }

    companion object {

        fun showDialog(title: String?, message: String?,
                       positiveButtonLabel: String, negativeButtonLabel: String,
                       tag: String, fragmentManager: FragmentManager,
                       cancelOnTouchOutside: Boolean = true,
                       cancelOnBack: Boolean = true,
                       inputTextPositiveCallback: (String) -> Unit,
                       negativeCallback: DialogInterface.OnClickListener?,
                       defaultText: String?,
                       inputType: Int? = null,
                       hint: String? = null)
                : Boolean {
            val fragment = TwoButtonsDialogWithInputFieldSupportFragment().apply {
                // The config fields and lambdas are held only in memory, so retaining the instance
                // keeps them across configuration changes.
                setRetainInstance(true)

                this.title = title
                this.message = message
                this.positiveButtonLabel = positiveButtonLabel
                this.negativeButtonLabel = negativeButtonLabel
                this.inputTextPositiveCallback = inputTextPositiveCallback
                this.negativeCallback = negativeCallback
                this.cancelOnTouchOutside = cancelOnTouchOutside
                this.cancelOnBack = cancelOnBack
                this.defaultText = defaultText
                this.inputType = inputType
                this.hint = hint
            }
            return show(fragment, fragmentManager, tag)
        }
    }
}

/*
 * Builds and shows a configurable AlertDialog hosted in a DialogFragment. Callers go through the
 * companion's showDialog, which copies every option into a fresh instance via newInstance and
 * commits it through show, which returns false on failure. When the fragment creates its dialog,
 * getDefaultDialogBuilder turns the stored fields into an AlertDialog. An on-show listener then
 * replaces each button's click handling so that the caller's callback runs first and a per-button
 * flag decides whether the dialog closes. The options live only in the instance's fields, so they
 * must be set before onCreateDialog runs.
 */
package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.log.AxisLog

class DialogSupportFragment : DialogFragment() {

    // config fields
    private var title: String? = null
    private var message: String? = null
    private var positiveButtonLabel: String? = null
    private var negativeButtonLabel: String? = null
    private var neutralButtonLabel: String? = null
    private var positiveCallback: DialogInterface.OnClickListener? = null
    private var negativeCallback: DialogInterface.OnClickListener? = null
    private var neutralCallback: DialogInterface.OnClickListener? = null
    /**
     * Both cancel flags default to false here, but showDialog passes true unless the caller
     * overrides them.
     */
    private var cancelOnTouchOutside: Boolean = false
    private var cancelOnBack: Boolean = false
    /**
     * The dismiss flags are nullable, and only an explicit false keeps the dialog open after a
     * click. Null behaves the same as true.
     */
    private var dismissOnPositiveClick: Boolean? = true
    private var dismissOnNegativeClick: Boolean? = true
    private var dismissOnNeutralClick: Boolean? = true
    private var customView: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A retained custom view may still be attached to the previous dialog's hierarchy
        (customView?.parent as? ViewGroup)?.removeView(customView)
        val dialog = getDefaultDialogBuilder().create()
        dialog.apply {
            setCanceledOnTouchOutside(cancelOnTouchOutside)
            // This is set on the fragment rather than the dialog, because DialogFragment applies
            // its own cancelable state to the dialog it hosts. A value set only on the dialog
            // could be replaced by the fragment's state.
            this@DialogSupportFragment.setCancelable(cancelOnBack)

            // Buttons are rewired so that dismissal can be controlled per button
            setOnShowListener { di ->
                val dialog = di as AlertDialog

                // AlertDialog creates its buttons only when it is shown, so they are looked up
                // inside the show listener, and the null-safe call covers a missing button.
                // Replacing the button's view listener bypasses AlertDialog's built-in handler,
                // which always dismisses. For that reason the caller's callback is invoked here by
                // hand with the matching button constant.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                    positiveCallback?.onClick(di, DialogInterface.BUTTON_POSITIVE)
                    // For example, dismissOnPositiveClick = false runs the callback and leaves the
                    // dialog open, while true or null runs the callback and then dismisses the
                    // fragment.
                    if (dismissOnPositiveClick != false) {
                        this@DialogSupportFragment.dismiss()
                    }
                }
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                    negativeCallback?.onClick(di, DialogInterface.BUTTON_NEGATIVE)
                    if (dismissOnNegativeClick != false) {
                        this@DialogSupportFragment.dismiss()
                    }
                }
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
                    neutralCallback?.onClick(di, DialogInterface.BUTTON_NEUTRAL)
                    if (dismissOnNeutralClick != false) {
                        this@DialogSupportFragment.dismiss()
                    }
                }
            }
        }

        return dialog
    }

    override fun onDestroyView() {
        // The dismiss message is cleared before super so that tearing down the view does not
        // report a dismissal to the fragment. Otherwise a retained fragment would be removed when
        // only its view is being recreated.
        dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    fun getDefaultDialogBuilder(): AlertDialog.Builder {
        // The activity is used as the context. A button whose label is null or empty is not
        // displayed by AlertDialog, so its rewired listener never fires.
        return AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(customView)
                .setPositiveButton(positiveButtonLabel, positiveCallback)
                .setNegativeButton(negativeButtonLabel, negativeCallback)
                .setNeutralButton(neutralButtonLabel, neutralCallback)
    }

    companion object {

        /**
         * Copies every argument onto a new instance's fields without validating them.
         */
        private fun newInstance(title: String?, message: String?,
                        positiveButtonLabel: String?, negativeButtonLabel: String?, neutralButtonLabel: String?,
                        positiveCallback: DialogInterface.OnClickListener?,
                        negativeCallback: DialogInterface.OnClickListener?,
                        neutralCallback: DialogInterface.OnClickListener?,
                        cancelOnTouchOutside: Boolean,
                        cancelOnBack: Boolean,
                        dismissOnPositiveClick: Boolean?,
                        dismissOnNegativeClick: Boolean?,
                        dismissOnNeutralClick: Boolean?,
                        customView: View?)
                : DialogSupportFragment {
            return DialogSupportFragment().apply {
                this.title = title
                this.message = message
                this.positiveButtonLabel = positiveButtonLabel
                this.negativeButtonLabel = negativeButtonLabel
                this.neutralButtonLabel = neutralButtonLabel
                this.positiveCallback = positiveCallback
                this.negativeCallback = negativeCallback
                this.neutralCallback = neutralCallback
                this.cancelOnTouchOutside = cancelOnTouchOutside
                this.cancelOnBack = cancelOnBack
                this.dismissOnPositiveClick = dismissOnPositiveClick
                this.dismissOnNegativeClick = dismissOnNegativeClick
                this.dismissOnNeutralClick = dismissOnNeutralClick
                this.customView = customView
                // Keeps the configured fields across configuration changes
                retainInstance = true
            }
        }

        private fun show(dialog: DialogFragment, fragmentManager: FragmentManager, tag: String): Boolean {
            // DialogFragment.show commits a transaction, which throws IllegalStateException if the
            // state has already been saved. That case is logged and reported as false instead of
            // crashing.
            return try {
                dialog.show(fragmentManager, tag)
                true
            } catch (e: IllegalStateException) {
                AxisLog.e("Dialog couldn't be shown, activity was most likely destroyed", e)
                false
            }
        }

        /**
         * Returns true only when the show transaction was committed. The tag is required and is
         * passed unchanged to the fragment manager.
         */
        fun showDialog(title: String? = null, message: String? = null, positiveButtonLabel: String? = null, negativeButtonLabel: String? = null, neutralButtonLabel: String? = null,
                       tag: String, fragmentManager: FragmentManager,
                       cancelOnTouchOutside: Boolean = true,
                       cancelOnBack: Boolean = true,
                       positiveCallback: DialogInterface.OnClickListener? = null,
                       negativeCallback: DialogInterface.OnClickListener? = null,
                       neutralCallback: DialogInterface.OnClickListener? = null,
                       dismissOnPositiveClick: Boolean? = true,
                       dismissOnNegativeClick: Boolean? = true,
                       dismissOnNeutralClick: Boolean? = true,
                       customView: View? = null): Boolean {
            return show(newInstance(title, message, positiveButtonLabel, negativeButtonLabel, neutralButtonLabel,
                    positiveCallback, negativeCallback, neutralCallback,
                    cancelOnTouchOutside, cancelOnBack,
                    dismissOnPositiveClick, dismissOnNegativeClick, dismissOnNeutralClick,
                    customView),
                    fragmentManager, tag)
        }
    }
}

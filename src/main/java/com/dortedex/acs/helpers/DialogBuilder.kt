/*
 * Builds AlertDialogs in one shared dialog style from string resources or caller text, and wires
 * each button to a listener the caller passes in. Every method takes the same path: assemble with
 * AlertDialog.Builder, call create(), apply the instance's canceled-on-touch-outside flag, and
 * return the dialog without showing it, so the caller must call show(). The context and that flag
 * are fixed per instance, and with the default false a tap outside a dialog does not cancel it.
 */
package com.dortedex.acs.helpers

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ListAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dortedex.acs.R

/**
 * ourContext supplies resources and layout inflation for every dialog; ourCanceledOnTouchOutside
 * is set on each dialog after create(), because the builder chain does not set it.
 */
class DialogBuilder(private val ourContext: Context, private val ourCanceledOnTouchOutside: Boolean = false) {
    /**
     * Creates a dialog for either new certificate (either certificate expired or new certificate during apply config).
     * @param certificateChangeListener the onClickListener implemented.
     * @return an AlertDialog.
     */
    fun createCertificateDialog(certificateChangeListener: DialogInterface.OnClickListener, systemAddress: String): AlertDialog {
        // The system address fills the format argument of the message resource.
        val message = ourContext.resources.getString(R.string.dialog_certificate_add_new_message, systemAddress)
        // All three buttons share one listener, so it must tell them apart by its which argument
        // (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL).
        val alertDialog = AlertDialog.Builder(ourContext, R.style.DialogStyle)
                .setTitle(R.string.dialog_certificate_warning_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_certificate_connect_button, certificateChangeListener)
                .setNegativeButton(R.string.button_cancel, certificateChangeListener)
                .setNeutralButton(R.string.dialog_certificate_see_more_button, certificateChangeListener)
                .create()
        alertDialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside)
        return alertDialog
    }

    /**
     * Shows the certificate id in a custom layout instead of a plain message. The title and button
     * labels are resource ids with defaults. The listener may be null, in which case a button
     * click only dismisses the dialog.
     */
    fun createCertificateWithIdDialog(certificateChangeListener: DialogInterface.OnClickListener?,
                                      certificateId: String,
                                      titleRes: Int = R.string.dialog_certificate_warning_title,
                                      positiveButtonRes: Int? = R.string.dialog_certificate_connect_button,
                                      negativeButtonRes: Int = R.string.button_cancel,
                                      neutralButtonRes: Int = R.string.dialog_certificate_id_copy_button): AlertDialog {
        // Inflated with no parent, because setView attaches it to the dialog.
        val view = View.inflate(ourContext, R.layout.dialog_certificate_id, null)
        view?.apply {
            // With the ?. calls, a layout without this text view gives a dialog that shows no id,
            // rather than throwing.
            findViewById<TextView>(R.id.dialog_certificate_id_text)?.apply {
                text = certificateId
            }
        }

        val alertDialog = AlertDialog.Builder(ourContext, R.style.DialogStyle)
            .setTitle(titleRes)
            .setView(view)
            .setNegativeButton(negativeButtonRes, certificateChangeListener)
            .setNeutralButton(neutralButtonRes, certificateChangeListener)
            .apply {
                // Added inside apply so the positive button exists only when a resource id is
                // given; for example, positiveButtonRes = null yields a dialog with just the
                // negative and neutral buttons.
                positiveButtonRes?.let { setPositiveButton(it, certificateChangeListener) }
            }
            .create()

        alertDialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside)
        return alertDialog
    }

    /**
     * Creates a dialog with the possibility to have different error messages.
     * @param okClickListener the implemented onClickListener.
     * @param errorText the text for the dialog.
     * @return an AlertDialog.
     */
    fun createErrorMessage(okClickListener: DialogInterface.OnClickListener,
                           errorText: String): AlertDialog {
        // The title is fixed to the error title resource and only the message varies; the single
        // OK button calls okClickListener.
        val errorMessageDialog = AlertDialog.Builder(ourContext, R.style.DialogStyle)
                .setTitle(R.string.app_d_error_title)
                .setPositiveButton(R.string.app_ok, okClickListener)
                .setMessage(errorText)
                .create()
        errorMessageDialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside)
        return errorMessageDialog
    }

    /**
     * Creates a dialog with the possibility to have different titles and error messages.
     * @param okClickListener the implemented onClickListener.
     * @param title the text for the dialog.
     * @param errorText the text for the dialog.
     * @return an AlertDialog.
     */
    fun createErrorMessage(okClickListener: DialogInterface.OnClickListener,
                           title: String,
                           errorText: String): AlertDialog {
        // Same as the other overload, except that the title is plain text from the caller.
        val errorMessageDialog = AlertDialog.Builder(ourContext, R.style.DialogStyle)
                .setTitle(title)
                .setPositiveButton(R.string.app_ok, okClickListener)
                .setMessage(errorText)
                .create()
        errorMessageDialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside)
        return errorMessageDialog
    }

    /**
     * Resolves both resource ids to text up front, then gives OK and Cancel separate listeners,
     * unlike the certificate dialogs, which share one listener.
     */
    fun createOkCancelMessageDialog(titleId: Int,
                                    messageId: Int,
                                    okClickListener: DialogInterface.OnClickListener,
                                    cancelListener: DialogInterface.OnClickListener): AlertDialog {
        val title = ourContext.resources.getString(titleId)
        val message = ourContext.resources.getString(messageId)

        val okCancelDialog = AlertDialog.Builder(ourContext, R.style.DialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.app_ok, okClickListener)
                .setNegativeButton(R.string.button_cancel, cancelListener)
                .create()
        okCancelDialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside)
        return okCancelDialog
    }

    fun createSingleChoiceItemsDialog(title: String,
                                      adapter: ListAdapter,
                                      checkedItem: Int,
                                      listener: DialogInterface.OnClickListener): AlertDialog {
        // The Cancel button has no listener, so it only dismisses the dialog. A row tap reports
        // the row index to listener and does not dismiss the dialog by itself. checkedItem is the
        // preselected index, and -1 selects none.
        val alertDialog = AlertDialog.Builder(ourContext, R.style.DialogStyle)
            .setTitle(title)
            .setNegativeButton(R.string.button_cancel, null)
            .setSingleChoiceItems(adapter, checkedItem, listener)
            .create()
        alertDialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside)
        return alertDialog
    }

    /**
     * Create an information dialog with a custom message.
     * @param okClickListener the implemented on click listener.
     * @param errorText the text for the dialog.
     * @return the dialog.
     */
    fun createInformationMessage(okClickListener: DialogInterface.OnClickListener,
                                 errorText: String): AlertDialog {
        // No title is set, so only the message and the OK button show; errorText is used as the
        // message.
        val informationDialog = AlertDialog.Builder(ourContext, R.style.DialogStyle)
                .setPositiveButton(R.string.app_ok, okClickListener)
                .setMessage(errorText)
                .create()
        informationDialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside)
        return informationDialog
    }
}

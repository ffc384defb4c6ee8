/*
 * Wraps an AlertDialog.Builder whose content is a vertical LinearLayout, and exposes its own
 * Lifecycle so observers can follow the dialog. Callers add views and buttons first, then call
 * buildDialog or showDialog. The lifecycle is CREATED after construction, becomes STARTED when the
 * dialog is built, and becomes DESTROYED when it is cancelled.
 */
package com.dortedex.acs.helpers

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dortedex.acs.R

class CustomViewDialog(context: Context) : LifecycleOwner {
    private val builder: AlertDialog.Builder
    private val layoutContainer: LinearLayout
    private val lifecycleRegistry: LifecycleRegistry

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    init {
        builder = AlertDialog.Builder(context, R.style.DialogStyle)
        // The context must itself be a LifecycleOwner, such as a ComponentActivity, or this cast
        // throws ClassCastException.
        lifecycleRegistry = LifecycleRegistry(context as LifecycleOwner)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        builder.setView(linearLayout)
        layoutContainer = linearLayout
    }

    fun addView(view: View, params: LinearLayout.LayoutParams? = null) {
        // Without params, the view gets the LinearLayout's default layout params.
        params?.let {
            layoutContainer.addView(view, it)
        } ?: run {
            layoutContainer.addView(view)
        }
    }

    /**
     * Only cancellation moves the lifecycle to DESTROYED; a plain dismiss() from a button does not
     * call the cancel listener.
     */
    fun buildDialog(cancelOnTouchOutside: Boolean = false): AlertDialog {
        val alertDialog = builder.create()
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        // Move the lifecycle to DESTROYED when the dialog is cancelled (e.g. by tapping
        // outside it), so it doesn't stay in the STARTED state.
        alertDialog.setOnCancelListener {
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }

        alertDialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
        return alertDialog
    }

    fun showDialog(cancelOnTouchOutside: Boolean = false) {
        buildDialog(cancelOnTouchOutside).show()
    }

    /**
     * Returns the builder for further chaining, unlike the other two button methods. Each default
     * listener only dismisses the dialog.
     */
    fun addPositiveButton(displayTextRes: Int = R.string.app_ok, onClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }): AlertDialog.Builder = builder.setPositiveButton(displayTextRes, onClickListener)

    /**
     * Buttons are set on the builder, so they must be added before buildDialog creates the dialog.
     */
    fun addNegativeButton(displayTextRes: Int = R.string.button_cancel, onClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }) {
        builder.setNegativeButton(displayTextRes, onClickListener)
    }

    fun addNeutralButton(displayTextRes: Int = R.string.app_continue, onClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }) {
        builder.setNeutralButton(displayTextRes, onClickListener)
    }
}

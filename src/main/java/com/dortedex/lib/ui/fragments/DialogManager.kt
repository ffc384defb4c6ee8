/*
 * Turns a filled DialogData into a shown dialog. It resolves title and message once, then branches
 * on the kind of action and, for one or two buttons, on the kind of extra, to choose a fragment.
 * Every user callback stored in DialogData is wrapped in a listener that calls it only if it is
 * set. String resources are resolved here with the given Context. An unset required field
 * (actions, a label id or the input callback) throws when read.
 */
package com.dortedex.lib.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.log.AxisLog

internal object DialogManager {
    fun showDialog(
        context: Context,
        fragmentManager: FragmentManager,
        tag: String,
        data: DialogData,
        customView: View? = null
    ) {
        // Either value becomes null when its resource id is null, and the fragment receives that
        // null.
        val title = context.getString(data.titleRes, data.titleArgs)
        val message = context.getString(data.messageRes, data.messageArgs)
        AxisLog.d("Showing dialog with title: \"$title\", message: \"$message\", and tag: \"$tag\"")

        val extra = data.extra
        // Reading actions throws if no button builder was called. The Button case must be listed
        // for the when to be exhaustive, because Button also extends Action.
        when (val action = data.actions) {
            is DialogData.Action.OneButton -> {
                // A when without a subject covers the three extra states (none, checkbox, input
                // field) one by one.
                when {
                    extra == null -> {
                        // The listener is always passed, even if dismissAction is null, so the
                        // button still works and only the user callback is skipped.
                        OkDialogSupportFragment.showDialog(
                            title = title,
                            message = message,
                            btnText = context.getString(action.labelRes),
                            tag = tag,
                            fragmentManager = fragmentManager,
                            cancelOnTouchOutside = data.cancelOnTouchOutside,
                            cancelOnBack = data.cancelOnBack,
                            btnListener = { _, _ ->
                                action.dismissAction?.invoke()
                            }
                        )
                    }
                    extra is DialogData.Extras.Checkbox -> {
                        OkDialogWithCheckboxSupportFragment.showDialog(
                            title = title,
                            message = message,
                            btnText = context.getString(action.labelRes),
                            checkboxText = context.getString(extra.checkboxDialogTextRes),
                            tag = tag,
                            fragmentManager = fragmentManager,
                            cancelOnTouchOutside = data.cancelOnTouchOutside,
                            cancelOnBack = data.cancelOnBack,
                            btnListener = { _, _ ->
                                action.dismissAction?.invoke()
                            },
                            checkListener = { _, isChecked ->
                                extra.checkboxAction?.invoke(isChecked)
                            }
                        )
                    }
                    extra is DialogData.Extras.InputField -> {
                        // This pairing is rejected before any fragment is created, so nothing is
                        // shown.
                        throw IllegalArgumentException("One button with input field not supported")
                    }
                }
            }

            is DialogData.Action.TwoButton -> {
                when {
                    extra == null -> {
                        // positiveAction and negativeAction are optional and are called through
                        // the safe-call operator, so a missing one just closes the dialog without
                        // a callback.
                        TwoButtonsDialogSupportFragment.showDialog(
                            title = title,
                            message = message,
                            positiveLabel = context.getString(action.positiveLabelRes),
                            negativeLabel = context.getString(action.negativeLabelRes),
                            tag = tag,
                            fragmentManager = fragmentManager,
                            cancelOnTouchOutside = data.cancelOnTouchOutside,
                            cancelOnBack = data.cancelOnBack,
                            positiveBtnListener = { _, _ ->
                                action.positiveAction?.invoke()
                            },
                            negativeBtnListener = { _, _ ->
                                action.negativeAction?.invoke()
                            }
                        )
                    }
                    extra is DialogData.Extras.Checkbox -> {
                        TwoButtonsDialogWithCheckboxSupportFragment.showDialog(
                            title = title,
                            message = message,
                            positiveLabel = context.getString(action.positiveLabelRes),
                            negativeLabel = context.getString(action.negativeLabelRes),
                            checkboxText = context.getString(extra.checkboxDialogTextRes),
                            tag = tag,
                            fragmentManager = fragmentManager,
                            cancelOnTouchOutside = data.cancelOnTouchOutside,
                            cancelOnBack = data.cancelOnBack,
                            positiveBtnListener = { _, _ ->
                                action.positiveAction?.invoke()
                            },
                            negativeBtnListener = { _, _ ->
                                action.negativeAction?.invoke()
                            },
                            checkListener = { _, isChecked ->
                                extra.checkboxAction?.invoke(isChecked)
                            }
                        )
                    }
                    extra is DialogData.Extras.InputField -> {
                        // Here the positive button delivers the typed text to
                        // inputTextPositiveCallback, and positiveAction is never called. A hint is
                        // resolved only when hintRes is set, otherwise null is passed.
                        TwoButtonsDialogWithInputFieldSupportFragment.showDialog(
                            title = title,
                            message = message,
                            positiveButtonLabel = context.getString(action.positiveLabelRes),
                            negativeButtonLabel = context.getString(action.negativeLabelRes),
                            tag = tag,
                            fragmentManager = fragmentManager,
                            cancelOnTouchOutside = data.cancelOnTouchOutside,
                            cancelOnBack = data.cancelOnBack,
                            inputTextPositiveCallback = extra.inputTextPositiveCallback,
                            negativeCallback = DialogInterface.OnClickListener { _, _ ->
                                action.negativeAction?.invoke()
                            },
                            defaultText = extra.defaultText,
                            inputType = extra.inputType,
                            hint = extra.hintRes?.let { context.getString(it) }
                        )
                    }
                }
            }

            is DialogData.Action.Buttons -> {
                // This branch ignores data.extra and is the only one that uses customView. For
                // each button left unconfigured, the label and the dismiss flag are null, while
                // its listener is still passed and does nothing.
                DialogSupportFragment.showDialog(
                    title = title,
                    message = message,
                    positiveButtonLabel = action.positiveButton?.let {
                        // labelRes is read only for configured buttons, so an unassigned id throws
                        // at this point.
                        context.getString(it.labelRes)
                    },
                    negativeButtonLabel = action.negativeButton?.let {
                        context.getString(it.labelRes)
                    },
                    neutralButtonLabel = action.neutralButton?.let {
                        context.getString(it.labelRes)
                    },
                    tag = tag,
                    fragmentManager = fragmentManager,
                    cancelOnTouchOutside = data.cancelOnTouchOutside,
                    cancelOnBack = data.cancelOnBack,
                    positiveCallback = DialogInterface.OnClickListener { _, _ ->
                        action.positiveButton?.action?.invoke()
                    },
                    negativeCallback = DialogInterface.OnClickListener { _, _ ->
                        action.negativeButton?.action?.invoke()
                    },
                    neutralCallback = DialogInterface.OnClickListener { _, _ ->
                        action.neutralButton?.action?.invoke()
                    },
                    dismissOnPositiveClick = action.positiveButton?.dismissOnClick,
                    dismissOnNegativeClick = action.negativeButton?.dismissOnClick,
                    dismissOnNeutralClick = action.neutralButton?.dismissOnClick,
                    customView = customView
                )
            }

            // A single button only exists as part of Buttons; nothing to show on its own
            is DialogData.Action.Buttons.Button -> Unit
        }
    }
}

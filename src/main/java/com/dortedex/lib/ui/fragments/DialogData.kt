/*
 * Holds the settings for one dialog and is filled in through a Kotlin DSL. You set the flags and
 * text ids directly. You then call exactly one button builder (withOneButton, withTwoButtons or
 * withButtons), and optionally one extra (withCheckbox or withInputField) and a payload. Each
 * builder creates a fresh object, runs the caller's block on it and stores the result.
 * DialogManager later reads the finished object to pick and fill a dialog fragment.
 */
package com.dortedex.lib.ui.fragments

import androidx.annotation.StringRes
import kotlin.properties.Delegates

@DialogDslMarker
class DialogData internal constructor() {

    var cancelOnTouchOutside = true
    var cancelOnBack = true

    @StringRes
    var titleRes: Int? = null

    @StringRes
    var messageRes: Int? = null

    var titleArgs: List<String>? = null
    var messageArgs: List<String>? = null

    /**
     * Must be assigned by one of the button builders before DialogManager reads it.
     * Delegates.notNull throws IllegalStateException if it is read while unset.
     */
    var actions: Action by Delegates.notNull()
        private set

    val extra: Extras? get() = _extra
    private var _extra: Extras? = null

    val payload: PayloadHolder? get() = _payload
    private var _payload: PayloadHolder? = null

    // Actions

    @DialogDslMarker
    sealed class Action {

        class OneButton internal constructor() : Action() {
            /**
             * Has no default, so the builder block must assign it; otherwise resolving the label
             * throws.
             */
            @get:StringRes
            var labelRes by Delegates.notNull<Int>()
            var dismissAction: (() -> Unit)? = null
        }

        class TwoButton internal constructor() : Action() {
            @get:StringRes
            var positiveLabelRes by Delegates.notNull<Int>()
            @get:StringRes
            var negativeLabelRes by Delegates.notNull<Int>()

            var positiveAction: (() -> Unit)? = null
            var negativeAction: (() -> Unit)? = null
        }

        class Buttons internal constructor() : Action() {

            var positiveButton: Button? = null
            var negativeButton: Button? = null
            var neutralButton: Button? = null

            fun positive(block: Button.() -> Unit) {
                positiveButton = Button().apply {
                    block()
                }
            }

            fun negative(block: Button.() -> Unit) {
                negativeButton = Button().apply {
                    block()
                }
            }

            fun neutral(block: Button.() -> Unit) {
                neutralButton = Button().apply {
                    block()
                }
            }

            /**
             * Because this inherits Action, it appears as its own case in DialogManager's when,
             * where it shows nothing.
             */
            inner class Button internal constructor() : Action() {
                @get:StringRes
                var labelRes: Int by Delegates.notNull()
                var action: (() -> Unit)? = null
                /**
                 * Defaults to true. The value is passed unchanged as the dismiss flag for this
                 * button's slot.
                 */
                var dismissOnClick: Boolean? = true
            }
        }
    }

    /**
     * Each builder call replaces any action stored earlier, so the last call wins.
     */
    fun withOneButton(block: Action.OneButton.() -> Unit) {
        actions = Action.OneButton().apply {
            block()
        }
    }

    fun withTwoButtons(block: Action.TwoButton.() -> Unit) {
        actions = Action.TwoButton().apply {
            block()
        }
    }

    fun withButtons(block: Action.Buttons.() -> Unit) {
        actions = Action.Buttons().apply {
            block()
        }
    }

    // Extras
    @DialogDslMarker
    sealed class Extras {
        class Checkbox internal constructor() : Extras() {
            @get:StringRes
            var checkboxDialogTextRes: Int by Delegates.notNull()
            var checkboxAction: ((Boolean) -> Unit)? = null
        }

        class InputField internal constructor() : Extras() {
            /**
             * Must be set in the block. It receives the entered text when the positive button is
             * pressed, and is only usable together with two buttons.
             */
            var inputTextPositiveCallback: (String) -> Unit by Delegates.notNull()
            var defaultText: String? = null
            var inputType: Int? = null
            var hintRes: Int? = null
        }
    }

    fun withCheckbox(block: Extras.Checkbox.() -> Unit) {
        _extra = Extras.Checkbox().apply {
            block()
        }
    }

    /**
     * Only one extra is kept, so calling this after withCheckbox discards the checkbox.
     */
    fun withInputField(block: Extras.InputField.() -> Unit) {
        _extra = Extras.InputField().apply {
            block()
        }
    }

    // Payload
    @DialogDslMarker
    sealed class PayloadHolder {
        class Payload<T> internal constructor() : PayloadHolder() {
            var data: T? = null
        }
    }

    /**
     * T is not kept once the payload is stored as PayloadHolder, so readers must cast data back
     * themselves.
     */
    fun <T> withPayload(block: PayloadHolder.Payload<T>.() -> Unit) {
        _payload = PayloadHolder.Payload<T>().apply {
            block()
        }
    }
}

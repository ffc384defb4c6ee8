/*
 * Holds one on-screen action button whose shown text depends on an integer state, which is mapped
 * onto a small set of named states.
 */
package com.dortedex.acs.data

import com.dortedex.acs.onscreenbuttons.OnScreenButton

data class ActionButton(
    override val id: String,
    val isToggleButton: Boolean,
    val label: String,
    val untoggleLabel: String?,
    var state: Int
) : OnScreenButton {
    enum class ButtonState(val value: Int) {
        TOGGLED(0),
        UNTOGGLED(1),
        DISABLED(2),
        UNDEFINED(999);

        companion object {
            private val map = values().associateBy(ButtonState::value)
            /**
             * Any unknown integer, for example 5, falls back to UNDEFINED instead of throwing.
             */
            fun valueOf(value: Int) = map[value] ?: UNDEFINED
        }
    }

    fun buttonIsToggled() = ButtonState.valueOf(state) == ButtonState.TOGGLED
    fun buttonIsUntoggled() = ButtonState.valueOf(state) == ButtonState.UNTOGGLED
    fun buttonIsDisabled() = ButtonState.valueOf(state) == ButtonState.DISABLED
    val currentLabel: String
        get() {
            // Only a toggled button with a non-null untoggleLabel shows that text; every other
            // state shows label.
            return if (buttonIsToggled() && untoggleLabel != null) untoggleLabel else label
        }
    override val type: Int = OnScreenButton.ON_SCREEN_TYPE_ACTION_BUTTON
}

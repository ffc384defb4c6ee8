/*
 * Holds the state for a data-bound password field: the text, cleartext mode, show-password icon
 * visibility, focus and the padlock icon. passwordFieldFocusListener records focus and then
 * recomputes the padlock from focus and text. showPasswordClicked switches the EditText between
 * masked and cleartext while keeping the cursor. The class is abstract, so only a subclass can be
 * created.
 */
package com.dortedex.acs.ui

import android.app.Application
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.R

abstract class PasswordFieldViewModel(
    application: Application,
    showPasswordIconVisibleInitially: Boolean = true,
    initialPassword: String = ""
) : AndroidViewModel(application)
{
    val passwordFieldText: MutableLiveData<String> = MutableLiveData()

    init
    {
        passwordFieldText.value = initialPassword
    }

    val showPassword = ObservableBoolean(false) // If true the password is visible in cleartext

    val showPasswordIconVisible = ObservableBoolean(showPasswordIconVisibleInitially)

    fun showPasswordClicked(editText: EditText?)
    {
        if(editText != null)
        {
            // Replacing the transformation method can reset the cursor, so the selection end is
            // saved and put back; it is -1 when there is no selection, which the check below
            // skips.
            val cursorPos = editText.selectionEnd

            // Set from the state before toggling, so showPassword is true exactly when the text
            // becomes cleartext.
            showPassword.set(hasPasswordTransformation(editText))
            if(hasPasswordTransformation(editText))
            {
                editText.transformationMethod = null
            }
            else
            {
                editText.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            if(cursorPos >= 0)
            {
                editText.setSelection(cursorPos)
            }
        }
    }

    private fun hasPasswordTransformation(editText: EditText?): Boolean
    {
        return editText != null && editText.transformationMethod is PasswordTransformationMethod
    }

    fun onFieldClicked(focusText: EditText): Boolean
    {
        return focusText.requestFocus()
    }

    val passwordFieldFocusListener = View.OnFocusChangeListener { _, hasFocus ->
        passwordFieldHasFocus.set(hasFocus)
        padlockIconDrawable.set(determinePadlockIconState())
    }

    val passwordFieldHasFocus = ObservableBoolean(false)

    /**
     * Padlock icon in left side of the field
     */
    val padlockIconDrawable = ObservableField(determinePadlockIconState())

    /**
     * Changes the state of the padlock icon state based on if password is present or field is in
     * focus.
     */
    private fun determinePadlockIconState() : Drawable?
    {
        // Focus wins: a focused field always shows the focused padlock; unfocused empty text gives
        // the plain one, unfocused text the filled one. This runs only on focus changes, not on
        // typing.
        return if(passwordFieldHasFocus.get())
        {
            ResourcesCompat.getDrawable(getApplication<Application>().resources, R.drawable.ic_padlock_focused, null)
        }
        else if(passwordFieldText.value.isNullOrEmpty())
        {
            ResourcesCompat.getDrawable(getApplication<Application>().resources, R.drawable.ic_padlock, null)
        }
        else
        {
            ResourcesCompat.getDrawable(getApplication<Application>().resources, R.drawable.ic_padlock_filled, null)
        }
    }

    fun afterTextChanged(editable: Editable)
    {
        // Only ever makes the icon visible; nothing here hides it.
        if(editable.toString().isEmpty())
        {
            showPasswordIconVisible.set(true)
        }
    }
}

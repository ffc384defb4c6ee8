/*
 * Holds the state for a data-bound username field: the text, focus and the user icon on its left.
 * focusListener records focus and then recomputes the icon from focus and text. The class is
 * abstract, so only a subclass can be created.
 */
package com.dortedex.acs.ui

import android.app.Application
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.R

abstract class UsernameFieldViewModel(
    application: Application,
    initialUsername: String = ""
) : AndroidViewModel(application)
{
    /**
     * Looked up from the application on each access rather than stored.
     */
    private val resources: Resources
        get() = getApplication<Application>().resources

    val inputFieldText = MutableLiveData<String>()
    init
    {
        inputFieldText.value = initialUsername
    }

    val focusListener = View.OnFocusChangeListener { _, hasFocus ->
        inputFieldHasFocus.set(hasFocus)
        iconDrawable.set(determineIconState())
    }

    val inputFieldHasFocus = ObservableBoolean(false)

    /**
     * User icon in left side of the field
     */
    val iconDrawable = ObservableField(determineIconState())

    /**
     * Changes the state of the user icon state based on if input is present or field is in
     * focus.
     */
    private fun determineIconState() : Drawable?
    {
        // Focus wins: focused gives ic_user_focused, unfocused empty text ic_user, unfocused text
        // ic_user_filled. This runs only on focus changes, not on typing.
        return if(inputFieldHasFocus.get())
        {
            ResourcesCompat.getDrawable(resources, R.drawable.ic_user_focused, null)
        }
        else if(inputFieldText.value.isNullOrEmpty())
        {
            ResourcesCompat.getDrawable(resources, R.drawable.ic_user, null)
        }
        else
        {
            ResourcesCompat.getDrawable(resources, R.drawable.ic_user_filled, null)
        }
    }

    fun onFieldClicked(focusText: EditText): Boolean
    {
        return focusText.requestFocus()
    }
}

/*
 * Holds the help screen's large title as LiveData for the data-bound layout.
 */
package com.dortedex.acs.navigation.help

import android.content.res.Resources
import android.text.SpannableString
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortedex.acs.R
import com.dortedex.acs.extensions.addAxisDot

/**
 * ViewModel for the help fragment
 */
class HelpFragmentViewModel(resources: Resources) : ViewModel() {

    /**
     * Set once at construction from the help_view_title string, passed through addAxisDot with the
     * same resources; nothing here updates it afterwards.
     */
    val largeTitle: MutableLiveData<SpannableString> =
        MutableLiveData<SpannableString>().apply {
            value = addAxisDot(
                resources.getString(
                    R.string.help_view_title
                ),
                resources
            )
        }
}

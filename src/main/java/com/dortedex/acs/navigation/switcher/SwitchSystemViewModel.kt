/*
 * Holds the switch-system screen's title text and forwards navigation requests as one-shot events.
 * The title is built once, at construction, from a string resource passed through addAxisDot.
 */
package com.dortedex.acs.navigation.switcher

import android.content.res.Resources
import android.text.SpannableString

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dortedex.acs.R
import com.dortedex.acs.extensions.addAxisDot
import com.dortedex.acs.navigation.NavigationEntity
import com.dortedex.acs.utilities.SingleLiveEvent

class SwitchSystemViewModel(resources: Resources): ViewModel() {
    val systemsTitleText = MutableLiveData<SpannableString>()
    val requestNavigation = SingleLiveEvent<NavigationEntity>()

    fun navigateToManageSystems() {
        // postValue hands the value over for delivery on the main thread, so this can be called
        // from any thread.
        requestNavigation.postValue(
            NavigationEntity(
                graphId = R.navigation.mobile_navigation,
                destination = R.id.navigation_manage_systems
            )
        )
    }

    /**
     * This must stay below the property declarations, because initializers and init blocks run in
     * source order and systemsTitleText would otherwise still be null here.
     */
    init {
        val title = resources.getString(R.string.manage_systems_select_system_title)
        // Resources is a plain constructor parameter, so it is used only here and no reference to
        // it is kept.
        systemsTitleText.postValue(systemsTitleText.addAxisDot(title, resources))
    }
}

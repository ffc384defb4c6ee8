/*
 * Holds the fragment currently shown on the settings screen, starting as a SettingsFragment, and
 * declares the callback interface that fragments use for navigation and the toolbar title.
 */
package com.dortedex.acs.settings

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    val fragmentLiveData: MutableLiveData<Fragment> = MutableLiveData<Fragment>().apply { value = SettingsFragment() }

    interface SettingsFragmentListener {
        fun setToolbarTitle(title: String)
        fun navigateToFragment(fragment: Fragment)
    }
}

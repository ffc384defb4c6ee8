package com.dortedex.acs.navigation.manage

import android.content.res.Resources
import android.text.SpannableString
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.dortedex.acs.R
import com.dortedex.acs.application.IsSignedIn
import com.dortedex.acs.extensions.addAxisDot
import com.dortedex.acs.navigation.NavigationEntity
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog

/**
 * Exposes functionality for the [ManageSystemsFragment].
 */
class ManageSystemsFragmentViewModel(resources: Resources) : ViewModel() {
  /**
   * This is the single source for both showWelcome and showManage. It has no value until
   * showWelcomeOrManageSystems is first called.
   */
  private val isSignedOutWithoutSystems: MutableLiveData<Boolean> = MutableLiveData()

  /**
   * Exposes the flag controlling sign into my axis.
   */
  val isSignedIntoMyAxis: LiveData<Boolean> = IsSignedIn.flow.asLiveData()

  /**
   * Requests to show side navigation through [NavigationEntity] for a fragment.
   */
  val requestSideNavigation = SingleLiveEvent<NavigationEntity>()

  /**
   * Exposes the large title.
   */
  val largeTitle: MutableLiveData<SpannableString> = MutableLiveData<SpannableString>().apply {
    value = this.addAxisDot(resources.getString(R.string.manage_systems_all_systems_title), resources)
  }

  /**
   * Requests to sign into my axis.
   */
  val requestSignIntoMyAxis = SingleLiveEvent<Unit>()

  /**
   * Requests navigation through [NavigationEntity] for a fragment.
   */
  val requestNavigation = SingleLiveEvent<NavigationEntity>()

  /**
   * Exposes the greeting text.
   */
  val greetingText: MutableLiveData<SpannableString> = MutableLiveData<SpannableString>().apply {
    // This is posted rather than set, so the greeting reaches the main thread later. The title
    // above is set at once.
    postValue(this.addAxisDot(resources.getString(R.string.welcome_greeting), resources))
  }

  /**
   * Exposes the visibility of the welcome view.
   */
  val showWelcome = MediatorLiveData<Boolean>().apply {
    // Both views start hidden. After the first result arrives, exactly one of the two is true,
    // because both derive from the same flag.
    value = false
    addSource(isSignedOutWithoutSystems) {
      value = it
      if (it) {
        AxisLog.i("Show welcome view")
      }
    }
  }

  /**
   * Exposes the visibility of the manage view.
   */
  val showManage = MediatorLiveData<Boolean>().apply {
    value = false
    addSource(isSignedOutWithoutSystems) {
      value = !it
      if (!it) {
        AxisLog.i("Show all systems view")
      }
    }
  }

  /**
   * Posts the visibility for a welcome view and a manage view.
   * Will display the welcome view if the user is not signed into my axis and there are no systems.
   */
  fun showWelcomeOrManageSystems(hasSystems: Boolean) {
    // The signed-in state is read only here, at call time. A later sign-in does not switch views
    // until this is called again. Because the value is posted, rapid calls keep only the last one.
    isSignedOutWithoutSystems.postValue(!IsSignedIn.flow.value && !hasSystems)
  }

  /**
   * Posts a request to sign into my axis.
   */
  fun requestSignIntoMyAxis() {
    requestSignIntoMyAxis.postValue(Unit)
  }

  /**
   * Posts a request to show help fragments.
   */
  fun requestHelp() {
    requestNavigation.postValue(
      NavigationEntity(
        R.navigation.mobile_navigation,
        ManageSystemsFragmentDirections.actionManageSystemsToHelpFlow()
      )
    )
  }

  /**
   * Posts a request to show remote access detail fragment.
   */
  fun requestRemoteAccessDetails() {
    // Side navigation targets a destination id in the side graph instead of an action.
    requestSideNavigation.postValue(
      NavigationEntity(R.navigation.side_navigation, destination = R.id.navigation_remote_access_info)
    )
  }

  /**
   * Posts a request to manually add a local system.
   */
  fun requestStartAddLocalSystem() {
    requestNavigation.postValue(
      NavigationEntity(
        R.navigation.mobile_navigation,
        ManageSystemsFragmentDirections.actionManageSystemsToSystemDiscovery()
      )
    )
  }
}

/*
 * Hosts the settings screens in one container and switches among them through the fragment
 * LiveData held by SettingsViewModel. Fragments post a fragment to that LiveData, directly or
 * through the SettingsFragmentListener methods here, and the observer swaps it into
 * fragment_container under a fixed tag and sets the toolbar title by fragment type. Back presses
 * check the same three tags to step from system settings to local notifications to the main
 * settings, and leave the activity only from the main one. Toolbar clicks go to
 * FeatureToggleViewModel, whose signal recreates the activity.
 */
package com.dortedex.acs.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dortedex.acs.R
import com.dortedex.acs.data.System
import com.dortedex.acs.database.SystemDatabaseReader
import com.dortedex.acs.deeplink.LinkSessionHandler
import com.dortedex.lib.log.AxisLog

class SettingsActivity : AppCompatActivity(), SettingsViewModel.SettingsFragmentListener {

    private var settingsViewModel: SettingsViewModel? = null

    private var featureToggleViewModel: FeatureToggleViewModel? = null

    /**
     * Systems without remote access; the local-notifications start target below is honoured only
     * when this holds at least one entry.
     */
    var localSystems: List<System>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AxisLog.i("Show settings")

        setContentView(R.layout.activity_settings_layout)

        // Clears the deep-link flag so the link is treated as handled once this screen opens.
        if (LinkSessionHandler.isApplicationStartedThroughDeepLink) {
            AxisLog.i("Starting settings activity from app link")
            LinkSessionHandler.deepLinkingFinished()
        }

        val systems: List<System> = SystemDatabaseReader(contentResolver).all
        localSystems = systems.filter {
            !it.hasRemoteAccess()
        }

        // Fragment navigation setup
        settingsViewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)

        // Expects a non-null fragment; the title for each screen follows its type, and fragments
        // of any other type get swapped in only if beginFragmentTransaction knows their type.
        settingsViewModel?.fragmentLiveData?.observe(this, object : Observer<Fragment?> {
            override fun onChanged(fragment: Fragment?) {
                beginFragmentTransaction(fragment!!)

                if (fragment is SettingsFragment) {
                    supportActionBar?.title = getString(R.string.settings_menu_title)

                } else if (fragment is LocalNotificationsFragment) {
                    supportActionBar?.title = getString(R.string.local_notification_menu_title)

                } else if (fragment is LocalNotificationsSystemSettingsFragment) {
                    // Reads the title stored by setToolbarTitle, so a later return to the
                    // system-settings screen shows the same title without the fragment setting it
                    // again.
                    supportActionBar?.title = intent.getStringExtra(TOOLBAR_SYSTEM_TITLE_KEY)
                }
            }
        })

        val frgTargetBundle = intent.getStringExtra(FRAGMENT_TARGET_BUNDLE_TAG)
        // Only the exact value LOCAL_NOTIFICATIONS_SETTINGS_PREFERENCE_FRAGMENT together with a
        // non-empty local system list opens local notifications first; otherwise this block posts
        // nothing.
        if (frgTargetBundle != null &&
            frgTargetBundle.equals("LOCAL_NOTIFICATIONS_SETTINGS_PREFERENCE_FRAGMENT") &&
            !localSystems.isNullOrEmpty()
        ) {
            settingsViewModel?.fragmentLiveData?.value = LocalNotificationsFragment()

            // Remove the fragment target extra so it is only used once
            intent.removeExtra(FRAGMENT_TARGET_BUNDLE_TAG)
        }

        // Feature toggle setup
        featureToggleViewModel = ViewModelProvider(this).get(FeatureToggleViewModel::class.java)

        featureToggleViewModel?.getRecreateActivity()?.observe(this) {
            // Disable fragment retention before activity recreation
            val currentFragment =
                supportFragmentManager.findFragmentByTag("SETTINGS_PREFERENCE_FRAGMENT")
            // Clearing retention on the main settings fragment lets the recreated activity build a
            // new instance instead of keeping the retained one.
            currentFragment?.retainInstance = false

            recreate()
        }

        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.topToolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        toolbar.setOnClickListener {
            featureToggleViewModel?.clicked(applicationContext, supportFragmentManager)
        }
    }

    private fun beginFragmentTransaction(fragment: Fragment) {
        if (fragment is SettingsFragment) {
            createFragment(fragment, "SETTINGS_PREFERENCE_FRAGMENT")

        } else if (fragment is LocalNotificationsFragment) {
            createFragment(fragment, "LOCAL_NOTIFICATIONS_SETTINGS_PREFERENCE_FRAGMENT")

        } else if (fragment is LocalNotificationsSystemSettingsFragment) {
            createFragment(fragment, "LOCAL_NOTIFICATIONS_SETTINGS_FRAGMENT")
        }
    }

    /**
     * Prefers the fragment already registered under the tag over the passed one, so posting a new
     * SettingsFragment while one tagged SETTINGS_PREFERENCE_FRAGMENT exists puts the existing
     * instance back with its state.
     */
    private fun createFragment(fragment: Fragment, fragmentTag: String) {
        val transaction = supportFragmentManager.beginTransaction()

        val existingFragment = supportFragmentManager.findFragmentByTag(fragmentTag)

        if (existingFragment != null) {
            transaction.replace(R.id.fragment_container, existingFragment, fragmentTag).commit()
        } else {
            transaction.replace(R.id.fragment_container, fragment, fragmentTag).commit()
        }
    }

    /**
     * Checks tags from the main settings outward; only a visible main settings fragment reaches
     * the default back handling, and if no tagged fragment is visible the press does nothing.
     */
    override fun onBackPressed() {
        val settingsPreferenceFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("SETTINGS_PREFERENCE_FRAGMENT")
        if (settingsPreferenceFragment != null) {
            if (settingsPreferenceFragment.isVisible) {
                super.onBackPressed()
                return
            }
        }

        val localNotificationsSettingsFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("LOCAL_NOTIFICATIONS_SETTINGS_PREFERENCE_FRAGMENT")
        if (localNotificationsSettingsFragment != null) {
            if (localNotificationsSettingsFragment.isVisible) {
                settingsViewModel?.fragmentLiveData?.value = SettingsFragment()
                return
            }
        }

        val localNotificationSystemSettingsFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("LOCAL_NOTIFICATIONS_SETTINGS_FRAGMENT")
        if (localNotificationSystemSettingsFragment != null) {
            if (localNotificationSystemSettingsFragment.isVisible) {
                settingsViewModel?.fragmentLiveData?.value = LocalNotificationsFragment()
                return
            }
        }
    }

    // -------------- SettingsFragmentListener implementation --------------
    override fun navigateToFragment(fragment: Fragment) {
        settingsViewModel?.fragmentLiveData?.value = fragment
    }

    /**
     * Also writes the title into the activity intent so the observer can restore it when the
     * system-settings fragment is shown again.
     */
    override fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
        intent.putExtra(TOOLBAR_SYSTEM_TITLE_KEY, title)
    }

    companion object {
        const val TOOLBAR_SYSTEM_TITLE_KEY = "TOOLBAR_SYSTEM_TITLE_KEY"
        const val FRAGMENT_TARGET_BUNDLE_TAG = "FRAGMENT_TARGET_BUNDLE_KEY";

        @JvmStatic
        fun getStartIntent(activity: Activity): Intent {
            return Intent(activity, SettingsActivity::class.java)
        }
    }
}

/*
 * Inflates the app's two navigation graphs with a NavigatorProvider whose fragment navigator
 * builds plain destinations, then checks each pair of source destination id and Directions object
 * through assertLeads. For a pair to pass, the source must exist somewhere in the graph and carry
 * the Directions' action id. That action must also lead to a destination that declares every
 * argument key the Directions put in their bundle. Factories that need arguments are called with
 * sample values only so their keys are present; adding a Directions action means adding a pair to
 * the list.
 */
package com.dortedex.acs.navigation

import android.app.Activity
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavInflater
import androidx.navigation.Navigator
import androidx.navigation.NavigatorProvider
import com.dortedex.acs.R
import com.dortedex.acs.navigation.accesscontrol.AccessControlFragmentDirections
import com.dortedex.acs.navigation.help.HelpFragmentDirections
import com.dortedex.acs.navigation.help.licensesandprivacy.LicensesAndPrivacyFragmentDirections
import com.dortedex.acs.navigation.manage.ManageSystemsFragmentDirections
import com.dortedex.acs.navigation.manage.create.SystemCreatorFragmentDirections
import com.dortedex.acs.navigation.manage.discovery.SystemDiscoveryFragmentDirections
import com.dortedex.acs.navigation.manage.login.SystemLoginFragmentDirections
import com.dortedex.acs.navigation.more.MoreFragmentDirections
import com.dortedex.acs.navigation.more.notificationsettings.NotificationSettingsFragmentDirections
import com.dortedex.acs.navigation.more.notificationsettings.local.LocalNotificationsFragmentDirections
import com.dortedex.acs.navigation.multiview.MultiviewFragmentDirections
import com.dortedex.acs.navigation.notifications.NotificationsFragmentDirections
import com.dortedex.acs.navigation.switcher.SwitchSystemFragmentDirections
import com.dortedex.acs.navigation.views.ViewsFragmentDirections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Each action of the committed Directions classes is defined on the destination of the screen that
 * uses it and leads to a destination of the graph, with the arguments the graph declares.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationGraphsTest {

    /** Inflates destinations as the NavHost does, without instantiating their classes. */
    @Navigator.Name("fragment")
    private class FragmentClassNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
    }

    private fun inflate(graphId: Int): NavGraph {
        // The activity is only built, not started: it serves as the inflater's context and for
        // ActivityNavigator.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val provider = NavigatorProvider().apply {
            // NavGraphNavigator takes the provider itself so nested navigation elements can be
            // inflated; ActivityNavigator covers activity elements.
            addNavigator(NavGraphNavigator(this))
            addNavigator(ActivityNavigator(activity))
            addNavigator(FragmentClassNavigator())
        }
        return NavInflater(activity, provider).inflate(graphId)
    }

    /**
     * findNode looks at this graph's own nodes and then its parents, never into child graphs. So
     * the search recurses depth-first into each nested NavGraph and returns the first match.
     */
    private fun NavGraph.find(id: Int): NavDestination? =
        findNode(id) ?: iterator().asSequence().filterIsInstance<NavGraph>().firstNotNullOfOrNull { it.find(id) }

    private fun assertLeads(graph: NavGraph, from: Int, directions: NavDirections) {
        val source = graph.find(from)
        assertNotNull("destination $from", source)
        // getAction also looks in the destination's parent graphs, so an action defined on an
        // enclosing graph passes too.
        val action = source!!.getAction(directions.actionId)
        assertNotNull("action ${directions.actionId} on ${source.displayName}", action)
        // An action with no destination, such as a pop-only one, has id 0 and fails here.
        val target = graph.find(action!!.destinationId)
        assertNotNull("target of ${directions.actionId}", target)
        // The arguments the directions pass are the ones the target (or a nested graph's start) declares.
        val declared = (target as? NavGraph)?.let { it.find(it.startDestinationId)!!.arguments.keys } ?: target!!.arguments.keys
        // Only undeclared keys fail, and they are listed in the message; arguments the target
        // declares but the Directions omit are not checked. For example,
        // actionManageSystemsToSystemCreator passes address and port, so its target must declare
        // both.
        assertEquals(directions.arguments.keySet().filter { it !in declared }, emptyList<String>())
    }

    @Test
    fun everyDirectionsActionLeadsFromItsScreenToADestination() {
        val main = inflate(R.navigation.mobile_navigation)
        // Each pair is checked in order, and the first failing one stops the test.
        listOf(
            R.id.navigation_multiview to MultiviewFragmentDirections.actionMultiviewSelf(),
            R.id.navigation_multiview to MultiviewFragmentDirections.actionMultiviewToManageSystems(),
            R.id.navigation_multiview to MultiviewFragmentDirections.actionMultiviewToLive(),
            R.id.navigation_multiview to MultiviewFragmentDirections.actionMultiviewToPlayback(),
            R.id.navigation_multiview to MultiviewFragmentDirections.actionMultiviewToPermissionRationale(),
            R.id.navigation_views to ViewsFragmentDirections.actionNavigationViewsSelf(),
            R.id.navigation_views to ViewsFragmentDirections.actionNavigationViewsFolder(),
            R.id.navigation_views to ViewsFragmentDirections.actionNavigationViewsToNavigationSplitView(),
            R.id.navigation_views to ViewsFragmentDirections.actionNavigationViewsToNavigationManageSystems(),
            R.id.navigation_notifications to NotificationsFragmentDirections.actionNavigationNotificationsSelf(),
            R.id.navigation_notifications to NotificationsFragmentDirections.actionNavigationNotificationsToNavigationManageSystems(),
            R.id.navigation_more to MoreFragmentDirections.actionNavigationMoreSelf(),
            R.id.navigation_more to MoreFragmentDirections.actionNavigationMoreToNavigationManageSystems(),
            R.id.navigation_more to MoreFragmentDirections.actionMoreToGeneralSettings(),
            R.id.navigation_more to MoreFragmentDirections.actionMoreToNotificationSettingsFlow(),
            R.id.navigation_more to MoreFragmentDirections.actionMoreToReportAProblem(),
            R.id.navigation_more to MoreFragmentDirections.actionMoreToPrivacyPolicy(),
            R.id.navigation_more to MoreFragmentDirections.actionMoreToDebugSettings(),
            R.id.navigation_access_control to AccessControlFragmentDirections.actionNavigationAccessControlSelf(),
            R.id.navigation_access_control to AccessControlFragmentDirections.actionNavigationAccessControlToNavigationManageSystems(),
            R.id.navigation_manage_systems to ManageSystemsFragmentDirections.actionManageSystemsToSystemDiscovery(),
            R.id.navigation_manage_systems to ManageSystemsFragmentDirections.actionManageSystemsToSystemCreator(address = "a", port = "1"),
            R.id.navigation_manage_systems to ManageSystemsFragmentDirections.actionManageSystemsToHelpFlow(true),
            R.id.navigation_manage_systems to ManageSystemsFragmentDirections.actionNavigationManageSystemsToNavigationMultiview(),
            R.id.navigation_system_creator to SystemCreatorFragmentDirections.actionSystemCreatorToMultiview(),
            R.id.navigation_system_discovery to SystemDiscoveryFragmentDirections.actionNavigationSystemDiscoveryToNavigationSystemCreator(),
            R.id.navigation_system_login to SystemLoginFragmentDirections.actionSystemLoginToMultiview(),
            R.id.navigation_help to HelpFragmentDirections.actionHelpToReportAProblem(),
            R.id.navigation_help to HelpFragmentDirections.actionHelpToLicensesAndPrivacy(),
            R.id.navigation_help to HelpFragmentDirections.actionMenuToDebugSettings(),
            R.id.navigation_licenses_and_privacy to LicensesAndPrivacyFragmentDirections.actionLicensesAndPrivacyToSoftwareLicenses(),
            R.id.navigation_notification_settings to NotificationSettingsFragmentDirections.actionNotificationSettingsToLocalNotificationSettings(),
            R.id.navigation_local_notification_settings to LocalNotificationsFragmentDirections.actionLocalNotificationSettingsToNotificationSchedule(),
        ).forEach { (from, directions) -> assertLeads(main, from, directions) }

        // The switch-system screen lives in the separate side graph, which is inflated with its
        // own provider.
        val side = inflate(R.navigation.side_navigation)
        assertLeads(side, R.id.navigation_switch_system, SwitchSystemFragmentDirections.actionNavigationSwitchSystemToNavigationRemoteAccessInfo())
    }
}

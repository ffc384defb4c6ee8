/*
 * Hosts a Compose screen inside a fragment. onCreateView creates the view model, then returns a
 * ComposeView whose content collects the zone list and renders it with ZonesView. The content is
 * padded away from the system bars and display cutouts, with the action bar height added on top so
 * the zones sit below the bar. User actions flow back to the view model through a callback.
 */
package com.dortedex.acs.navigation.accesscontrol

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dortedex.acs.R
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.ui.theme.AxisTheme

class AccessControlFragment : NavigationBaseFragment() {

    private lateinit var viewModel: AccessControlViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned here, so the lateinit viewModel is usable only once the view is being built;
        // reading it earlier throws.
        viewModel = createViewModel { AccessControlViewModel() }
        return ComposeView(requireContext()).apply {
            setBackgroundResource(R.drawable.app_background)
            // Ties disposal of the composition to the destruction of the view tree's lifecycle
            // rather than to the ComposeView detaching from its window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Holds an empty list until the flow emits, and collects only while the lifecycle
                // is at least STARTED.
                val zones by viewModel.zones.collectAsStateWithLifecycle(initialValue = emptyList())
                AxisTheme {
                    // Read so that configuration changes trigger recomposition.
                    LocalConfiguration.current
                    val insets = WindowInsets.systemBars
                        .union(WindowInsets.displayCutout)
                        .asPaddingValues()
                    val actionBarHeight = dimensionResource(R.dimen.action_bar_default_height)
                    // Bottom padding is zero, so the content may reach into the bottom system
                    // inset.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                start = insets.calculateStartPadding(LocalLayoutDirection.current),
                                top = insets.calculateTopPadding() + actionBarHeight,
                                end = insets.calculateEndPadding(LocalLayoutDirection.current),
                                bottom = 0.dp
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Keying remember on viewModel keeps the same function reference across
                        // recompositions instead of a new callback each time.
                        ZonesView(zones = zones, onZoneAction = remember(viewModel) {
                            viewModel::onZoneAction
                        })
                    }
                }
            }
        }
    }
}

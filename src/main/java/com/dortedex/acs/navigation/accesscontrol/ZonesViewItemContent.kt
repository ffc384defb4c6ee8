/*
 * Lazy-list row renderer that looks up the zone at the given index and draws its card, passing
 * every card the same onZoneAction callback.
 */
package com.dortedex.acs.navigation.accesscontrol

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ZonesViewItemContent(
    val items: List<Zone>, val onZoneAction: (ZoneAction) -> Unit,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val zone = items[index]
        ZoneCard(
            zone = zone,
            onZoneAction = onZoneAction
        )
    }
}

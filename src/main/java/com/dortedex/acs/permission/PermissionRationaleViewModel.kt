/*
 * Combines an app-background flag with stored permission decisions to pick the next permission
 * whose rationale should be shown. Each emission of either flow rebuilds the state list, checking
 * the live grant status of every decision, and rationalePermission reduces that list to one
 * permission or null.
 */
package com.dortedex.acs.permission

import android.os.Build
import androidx.lifecycle.ViewModel
import com.dortedex.acs.IsInBackground
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.helpers.AppPermissions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class PermissionRationaleViewModel(
    dataStore: RationalePermissionInteractionDataStore = RationalePermissionInteractionDataStore.instance,
    isInBackground: IsInBackground = IsInBackground
) : ViewModel() {
    private val permissions: Flow<List<PermissionInteractionState>> = combine(
        isInBackground.value,
        dataStore.decisions
    ) { isInBackground, decisions ->
        if (isInBackground) {
            // In the background the list is empty, so rationalePermission emits null and no
            // rationale is offered.
            return@combine emptyList()
        }

        // Grant status is read only when one of the two flows emits, so a grant made elsewhere is
        // seen on the next emission.
        decisions
            .map { decision ->
                val interaction = if (AppPermissions.hasPermission(
                        AcsApplication.context,
                        decision.permission.permissionId
                    )
                ) {
                    // Checked first, so a held permission counts as Granted even when
                    // hasInteracted is false.
                    PermissionInteraction.Granted
                } else if (!decision.hasInteracted) {
                    PermissionInteraction.NoInteraction
                } else {
                    // Interacted with but not held.
                    PermissionInteraction.Denied
                }

                PermissionInteractionState(decision.permission, interaction)
            }
            .filter { state ->
                /*
                 * Only ask permissions that are supported on the current Android API.
                 */
                Build.VERSION.SDK_INT >= state.permission.versionRequirement
            }
    }

    /**
     * Emits the first never-interacted permission in decision order, or null when every one is
     * granted or denied.
     */
    val rationalePermission: Flow<SupportedRationalePermission?> =
        permissions.map { states ->
            states
                .firstOrNull { state -> state.interaction == PermissionInteraction.NoInteraction }
                ?.permission
        }
}

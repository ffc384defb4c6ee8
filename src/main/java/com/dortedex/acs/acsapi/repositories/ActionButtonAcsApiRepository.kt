/*
 * Reads and changes the state of a camera's action buttons through the API data source. Each
 * request runs inside the inherited call helper, and any exception triggers a recursive retry.
 * Fetching first checks the server's API version and maps the response into ActionButton objects,
 * logging a successful fetch to analytics. Once the retry count is used up, the fetch returns an
 * empty list and the set returns false.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.requests.IdObject
import com.dortedex.acs.acsapi.requests.actionbutton.GetActionButtonsBody
import com.dortedex.acs.acsapi.requests.actionbutton.SetActionButtonBody
import com.dortedex.acs.analytics.events.AnalyticsActionButtons
import com.dortedex.acs.data.ActionButton
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope

class ActionButtonAcsApiRepository(
    private val acsApiDataSource: AcsApiDataSource,
    externalScope: CoroutineScope,
    private val analyticsActionButtons: AnalyticsActionButtons
) : AcsApiRepository(externalScope) {

    suspend fun getActionButtons(
        camera: Camera,
        system: SystemInfo,
        retries: Int = 5
    ): List<ActionButton> {
        // Servers older than the minimum version get no request at all and yield an empty list.
        if (!system.apiVersion.isGreaterThanOrEqual(ACTION_BUTTON_REQUIRE_API_VERSION)) {
            AxisLog.d("Get action buttons API not available for server: ${system.name}, minimum required is: $ACTION_BUTTON_REQUIRE_API_VERSION")
            return emptyList()
        }

        return try {
            // Only this camera is requested. The response is a map keyed by camera id, so if the
            // id is absent the result is null and falls through to emptyList.
            val body = GetActionButtonsBody(listOf(IdObject(camera.cameraId)))
            call {
                acsApiDataSource.getActionButtons(body).actionButtons[camera.cameraId]
            }?.let { actionButtons ->
                analyticsActionButtons.logActionButtonsFetched(true)
                actionButtons.map { actionButton ->
                    ActionButton(
                        actionButton.id.id,
                        actionButton.isToggleButton,
                        actionButton.label,
                        actionButton.untoggleLabel,
                        actionButton.buttonState
                    )
                }

            } ?: emptyList()
        } catch (exception: Exception) {
            // With the default of 5, a request that keeps throwing is tried six times (retries 5,
            // 4, 3, 2, 1, 0), with no delay between attempts.
            if (retries <= 0) {
                AxisLog.e(
                    "Maximum number of fetch action buttons retries reached, stop trying",
                    exception
                )
                emptyList()
            } else {
                AxisLog.w("Failed to fetch action buttons, trying again", exception)
                getActionButtons(camera, system, retries - 1)
            }
        }
    }

    suspend fun setActionButton(
        actionButtonId: String,
        newActionButtonState: Int,
        retries: Int = 5
    ): Boolean {
        return try {
            val body = SetActionButtonBody(IdObject(actionButtonId), newActionButtonState)
            call {
                // Only exceptions are retried. If the server returns false for isButtonSet, that
                // false is returned to the caller as is.
                acsApiDataSource.setActionButton(body).isButtonSet
            }
        } catch (exception: Exception) {
            if (retries <= 0) {
                AxisLog.e(
                    "Maximum number of setting action button state retries reached, stop trying for id: $actionButtonId",
                    exception
                )
                false
            } else {
                AxisLog.w(
                    "Failed to set action button state, trying again for id: $actionButtonId",
                    exception
                )
                setActionButton(actionButtonId, newActionButtonState, retries - 1)
            }
        }
    }

    companion object {
        /**
         * Action buttons need server API version 1.6 or newer.
         */
        val ACTION_BUTTON_REQUIRE_API_VERSION = Version(1, 6)
    }
}

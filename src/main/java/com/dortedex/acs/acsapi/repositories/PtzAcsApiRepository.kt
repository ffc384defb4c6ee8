/*
 * Wraps the data source's PTZ endpoints, one camera id per request: listing presets, moving to a
 * preset, centring on a region and zooming. The system version given at construction is checked
 * once and then decides, for every later preset call, between an older name-based pair of
 * endpoints and a newer number-based pair. Centring and zooming send the same request whatever the
 * version, and each request goes through the inherited call helper.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.model.ptz.PtzPresetModel
import com.dortedex.acs.acsapi.requests.IdObject
import com.dortedex.acs.acsapi.requests.ptz.Coordinates
import com.dortedex.acs.acsapi.requests.ptz.GoToPresetBody
import com.dortedex.acs.acsapi.requests.ptz.GoToPresetIdBody
import com.dortedex.acs.acsapi.requests.ptz.PtzCenterBody
import com.dortedex.acs.acsapi.requests.ptz.PtzPresetsBody
import com.dortedex.acs.acsapi.requests.ptz.PtzZoomBody
import com.dortedex.lib.data.Version
import com.dortedex.lib.ptz.communication.PtzPreset
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand
import kotlinx.coroutines.CoroutineScope

class PtzAcsApiRepository(
        systemVersion: Version,
        private val acsApiDataSource: AcsApiDataSource,
        externalScope: CoroutineScope
): AcsApiRepository(externalScope) {

    /**
     * True when the system version is not at least 1.6, as isGreaterThanOrEqual reports it; for
     * example Version(1, 5) selects getPresets and name-based goToPreset, while Version(1, 6)
     * selects getPtzPresets and goToPresetId.
     */
    private val useDeprecatedAPICalls = !systemVersion.isGreaterThanOrEqual(GET_PTZ_PRESETS_API_VERSION)

    suspend fun getPtzPresets(cameraId: String): List<PtzPreset> {
        val ptzPresets = mutableListOf<PtzPreset>()
        if (!useDeprecatedAPICalls) {
            val ptzPresetModels = call {
                acsApiDataSource.getPtzPresets(PtzPresetsBody(IdObject(cameraId)))
            }
            // The newer endpoint's models become presets whose number is the model id run through
            // toInt(), with the name kept alongside.
            ptzPresetModels.forEach { presetModel ->
                ptzPresets.add(PtzPreset(presetModel.id.toInt(),  presetModel.name))
            }
        } else {
            val ptzPresetModels = call {
                acsApiDataSource.getPresets(PtzPresetsBody(IdObject(cameraId)))
            }
            // The older endpoint's items are handed whole to a PtzPreset constructor instead of
            // being split into number and name.
            ptzPresetModels.forEach { presetModel ->
                ptzPresets.add(PtzPreset(presetModel))
            }
        }
        return ptzPresets
    }

    suspend fun goToPresetId(cameraId: String, ptzPreset: PtzPreset) {
        // Older systems receive the preset's name and newer ones its number, so the preset must
        // carry the field the flag selects; presets built by getPtzPresets on this same instance
        // follow the same flag.
        if (useDeprecatedAPICalls) {
            call {
                acsApiDataSource.goToPreset(GoToPresetBody(IdObject(cameraId), ptzPreset.name))
            }
        } else {
            call {
                acsApiDataSource.goToPresetId(GoToPresetIdBody(IdObject(cameraId), ptzPreset.number))
            }
        }
    }

    suspend fun ptzCenter(cameraId: String, ptzCenterCommand: PtzCenterCommand) {
        call {
            // The command's point and size are flattened into Coordinates in the order x, y,
            // width, height.
            acsApiDataSource.ptzCenter(PtzCenterBody(
                IdObject(cameraId),
                Coordinates(
                    ptzCenterCommand.point.x,
                    ptzCenterCommand.point.y,
                    ptzCenterCommand.size.width,
                    ptzCenterCommand.size.height
                )
            ))
        }
    }

    suspend fun ptzZoom(cameraId: String, steps: Int) {
        call {
            acsApiDataSource.ptzZoom(PtzZoomBody(IdObject(cameraId), steps))
        }
    }

    companion object {
        //Used to determine which api calls should be made for PTZ presets
        val GET_PTZ_PRESETS_API_VERSION = Version(1, 6)
    }
}

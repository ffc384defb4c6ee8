package com.dortedex.acs.data

/**
 * Turns the camera list's values into a [Camera].
 */
class CameraMapper {
    fun convertCameraModel(
        cameraId: String,
        name: String,
        model: String?,
        manufacturer: String?,
        status: Int,
        mediaProfiles: List<MediaProfile>,
        privileges: List<Privilege>
    ): Camera = Camera(cameraId, name, model, manufacturer, status, mediaProfiles, privileges)
}

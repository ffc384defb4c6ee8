/*
 * Describes what one camera, keyed by its IdModel, supports: PTZ, a speaker and an optional dewarp
 * capability.
 */
package com.dortedex.acs.acsapi.model.camera

import com.dortedex.acs.acsapi.model.IdModel
import com.google.gson.annotations.SerializedName

/**
 * dewarpCapability is null whenever the constructor is called without it.
 */
data class CameraCapabilityModel (
    @SerializedName("Camera")
    val camera: IdModel,
    @SerializedName("HasPtz")
    val hasPtz: Boolean,
    @SerializedName("HasSpeaker")
    val hasSpeaker: Boolean,
    @SerializedName("DewarpCapability")
    val dewarpCapability: DewarpCapabilityModel? = null
)

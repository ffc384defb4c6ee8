/*
 * Pairs a list of per-camera capabilities with the flag read from the ContainsLastCapability key.
 */
package com.dortedex.acs.acsapi.model.camera

import com.google.gson.annotations.SerializedName

data class CameraCapabilitiesModel (
    @SerializedName("Capabilities")
    val capabilities: List<CameraCapabilityModel>,
    @SerializedName("ContainsLastCapability")
    val containsLastCapability: Boolean
)

package com.dortedex.acs.data

import com.dortedex.acs.onscreenbuttons.OnScreenButton
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A group of on-screen controls; groups nest. The lists hold the groups and features that the app
 * supports (see [SupportedFeaturesFilterer]).
 */
@Serializable
data class OSCFeatureGroup(
    @SerialName("Name")
    val name: String = "",
    @SerialName("NiceName")
    val niceName: String = "",
    @SerialName("FeatureGroups")
    val supportedFeatureGroups: List<OSCFeatureGroup> = listOf(),
    @SerialName("Features")
    val supportedFeatures: List<OSCFeature> = listOf()
) : OnScreenButton {
    override val type: Int
        get() = OnScreenButton.ON_SCREEN_TYPE_FEATURE_GROUP

    override val id: String
        get() = name
}

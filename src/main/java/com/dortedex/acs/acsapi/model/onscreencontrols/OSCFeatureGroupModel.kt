/*
 * Describes a tree of feature groups read from JSON, where each group holds child groups and a
 * flat list of features.
 */
package com.dortedex.acs.acsapi.model.onscreencontrols

import com.google.gson.annotations.SerializedName

data class OSCFeatureGroupModel(
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("NiceName")
    val niceName: String = "",
    @SerializedName("FeatureGroups")
    val featureGroups: List<OSCFeatureGroupModel> = listOf(),
    @SerializedName("Features")
    val features: List<OSCFeatureModel> = listOf()
)

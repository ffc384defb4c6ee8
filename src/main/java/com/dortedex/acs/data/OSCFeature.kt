/*
 * Holds one on-screen control of a camera as decoded from the server's JSON, with a default for
 * every field that is absent, and presents it as an OnScreenButton.
 */
package com.dortedex.acs.data

import com.dortedex.acs.onscreenbuttons.OnScreenButton
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One on-screen control of a camera. It is sent back whole when triggered.
 */
@Serializable
data class OSCFeature(
    @SerialName("Users")
    val users: List<Int> = listOf(),
    @SerialName("Name")
    val name: String = "",
    @SerialName("NiceName")
    val niceName: String = "",
    @SerialName("Info")
    val info: String = "",
    @SerialName("RequestType")
    val requestType: String = "",
    @SerialName("RequestPayload")
    val requestPayload: String = "",
    @SerialName("RequestUrl")
    val requestUrl: String = "",
    @SerialName("JsonTemplate")
    val jsonTemplate: String = "",
    @SerialName("Response")
    val response: Boolean = false,
    @SerialName("Parameters")
    val parameters: List<OSCParameter> = listOf()
) : OnScreenButton {
    /**
     * Every feature reports the feature type, which sets it apart from a group.
     */
    override val type: Int
        get() = OnScreenButton.ON_SCREEN_TYPE_FEATURE

    /**
     * The control's name serves as its button id, so two features with the same name share an id.
     */
    override val id: String
        get() = name
}

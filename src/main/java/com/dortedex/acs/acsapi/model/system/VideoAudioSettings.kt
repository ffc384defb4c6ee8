package com.dortedex.acs.acsapi.model.system

import com.dortedex.acs.acsapi.model.IdModel
import com.google.gson.annotations.SerializedName

/**
 *  Video/audio settings of a Camera.
 *
 * @property `id` The Id of the camera
 * @property `hasAudio` Whether the camera has audio
 * @property `liveViewAudio` The setting enabling audio liveview.
 * @property `recordingAudio` The setting enabling audio recording.
 */
data class VideoAudioSettings(
    @SerializedName("Id")
    val id: IdModel,
    @SerializedName("HasAudio")
    val hasAudio: Boolean? = null,
    @SerializedName("LiveViewAudio")
    val liveViewAudio: Boolean? = null,
    @SerializedName("RecordingAudio")
    val recordingAudio: Boolean? = null,
)

/*
 * Describes one camera recording as parsed by Gson, with each property mapped to a capitalized
 * JSON key. Times and resolution stay as plain strings, and trigger, encoding and audio format
 * stay as raw integers that nothing here decodes.
 */
package com.dortedex.acs.acsapi.model.media

import com.dortedex.acs.acsapi.model.IdModel
import com.google.gson.annotations.SerializedName

/**
 * The suppression silences unused-declaration warnings, since Gson fills these properties by
 * reflection.
 */
@Suppress("unused")
data class RecordingModel(
    @SerializedName("SequenceId") val sequenceId: IdModel,
    @SerializedName("CameraId") val cameraId: IdModel,
    @SerializedName("IsOngoing") val isOngoing: Boolean,
    @SerializedName("SequenceStartTime") val sequenceStartTime: String,
    @SerializedName("TriggerTime") val triggerTime: String,
    @SerializedName("StartTime") val startTime: String,
    @SerializedName("EndTime") val endTime: String,
    @SerializedName("RecordingTrigger") val recordingTrigger: Int,
    @SerializedName("VideoEncoding") val videoEncoding: Int,
    @SerializedName("Resolution") val resolution: String,
    @SerializedName("FrameRate") val frameRate: Int,
    @SerializedName("AudioFormat") val audioFormat: Int,
)

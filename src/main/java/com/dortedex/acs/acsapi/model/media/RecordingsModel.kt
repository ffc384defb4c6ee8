/*
 * Wraps a parsed list of recordings together with a flag saying whether it contains the last
 * recording.
 */
package com.dortedex.acs.acsapi.model.media

import com.google.gson.annotations.SerializedName

data class RecordingsModel(
    @SerializedName("Recordings") val recordings: List<RecordingModel>,
    @SerializedName("ContainsLastRecording") val containsLastRecording: Boolean
)

/*
 * Reads and writes the params object of a set-SDP-offer request, which holds two required strings,
 * type and sdp, through one shared String adapter.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class SignalingMessageSetSDPOfferRequest_Data_ParamsJsonAdapter(moshi: Moshi) :
        JsonAdapter<SignalingMessageSetSDPOfferRequest.Data.Params>() {
    /**
     * Index 0 fills poolType from the JSON name type and index 1 fills sdp, so this order must
     * match the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "sdp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "type")

    override fun toString(): String =
        "GeneratedJsonAdapter(SignalingMessageSetSDPOfferRequest.Data.Params)"

            override fun fromJson(reader: JsonReader):
            SignalingMessageSetSDPOfferRequest.Data.Params {
        var poolType: String? = null
        var sdp: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A present null throws unexpectedNull here, while an absent key is caught after
                // the loop by missingProperty, so both fields are required.
                0 -> poolType = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> sdp = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdp", "sdp", reader)
            }
        }
        reader.endObject()
        // No property has a default, so the constructor is called directly, with no mask or
        // reflection.
        return SignalingMessageSetSDPOfferRequest.Data.Params(
                poolType ?: throw Util.missingProperty("type", "type", reader),
                sdp ?: throw Util.missingProperty("sdp", "sdp", reader)
        )
    }

        override fun toJson(writer: JsonWriter,
                    value_: SignalingMessageSetSDPOfferRequest.Data.Params?) {
        // Writing always emits both keys, type then sdp, and refuses a null Params.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("sdp")
        this.stringAdapter.toJson(writer, value_.sdp)
        writer.endObject()
    }
}

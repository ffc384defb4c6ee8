/*
 * Converts SignalingMessageAddIceCandidateRequest.Data.Params to and from JSON with Moshi.
 * fromJson marks in a bit mask whether sdpMid and usernameFragment were read. It calls the primary
 * constructor when both were, and otherwise calls the defaults-aware constructor by reflection
 * with the mask, caching that constructor in constructorRef.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class SignalingMessageAddIceCandidateRequest_Data_ParamsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SignalingMessageAddIceCandidateRequest.Data.Params>() {
    /**
     * selectName returns these positions, from candidate at 0 to usernameFragment at 3.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("candidate", "sdpMLineIndex", "sdpMid", "usernameFragment")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "candidate")

    /**
     * sdpMLineIndex is the only numeric field, and it must be present.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.java, emptySet(), "sdpMLineIndex")

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "SignalingMessageAddIceCandidateRequest.Data.Params" + ")"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SignalingMessageAddIceCandidateRequest.Data.Params {
        var candidate: String? = null
        var sdpMLineIndex: Int? = null
        var sdpMid: String? = null
        var usernameFragment: String? = null
        // A cleared bit marks a defaulted parameter that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // candidate clears no mask bit, so an absent key leaves it null and an explicit
                // null is stored as it is.
                0 -> candidate = this.nullableStringAdapter.fromJson(reader)

                1 -> {
                    sdpMLineIndex = this.intAdapter.fromJson(reader)
                    // A JSON null is rejected here, while absence is checked after the loop.
                    if (sdpMLineIndex == null) {
                        throw Util.unexpectedNull("sdpMLineIndex", "sdpMLineIndex", reader)
                    }
                }

                2 -> {
                    sdpMid = this.nullableStringAdapter.fromJson(reader)
                    // Bit 2 is cleared even for an explicit null, so null is passed instead of the
                    // default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    usernameFragment = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff3 has only bits 2 and 3 cleared, so both sdpMid and usernameFragment were read
        // and no default is needed.
        if (mask0 == 0xfffffff3.toInt()) {
            if (sdpMLineIndex == null) {
                throw Util.missingProperty("sdpMLineIndex", "sdpMLineIndex", reader)
            }
            return SignalingMessageAddIceCandidateRequest.Data.Params(
                candidate,
                sdpMLineIndex,
                sdpMid,
                usernameFragment
            )
        } else {
            // The constructor lookup lists the four fields, with primitive int for sdpMLineIndex,
            // followed by the Int mask and a marker, and the first result is cached.
            @Suppress("RemoveExplicitTypeArguments", "ReplaceArrayOfWithLiteral")
            val localConstructor: Constructor<SignalingMessageAddIceCandidateRequest.Data.Params> =
                this.constructorRef
                ?: SignalingMessageAddIceCandidateRequest.Data.Params::class.java.getDeclaredConstructor(
                        String::class.java,
                        Integer.TYPE,
                        String::class.java,
                        String::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                      ).also {
                        this.constructorRef = it
                    }
            if (sdpMLineIndex == null) {
                throw Util.missingProperty("sdpMLineIndex", "sdpMLineIndex", reader)
            }
            // Set bits pick defaults. For example, JSON with candidate, sdpMLineIndex and sdpMid
            // but no usernameFragment ends with mask0 at 0xfffffffb, so bit 3 stays set and
            // usernameFragment takes its default. The boxed sdpMLineIndex is unboxed into the int
            // parameter.
            return localConstructor.newInstance(
                candidate,
                sdpMLineIndex,
                sdpMid,
                usernameFragment,
                mask0,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SignalingMessageAddIceCandidateRequest.Data.Params?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the four names in a fixed order, and null strings are handled according to the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("candidate")
        this.nullableStringAdapter.toJson(writer, value_.candidate)
        writer.name("sdpMLineIndex")
        this.intAdapter.toJson(writer, value_.sdpMLineIndex)
        writer.name("sdpMid")
        this.nullableStringAdapter.toJson(writer, value_.sdpMid)
        writer.name("usernameFragment")
        this.nullableStringAdapter.toJson(writer, value_.usernameFragment)
        writer.endObject()
    }

    /**
     * Volatile so every thread sees the cached constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SignalingMessageAddIceCandidateRequest.Data.Params>? =
        null
}

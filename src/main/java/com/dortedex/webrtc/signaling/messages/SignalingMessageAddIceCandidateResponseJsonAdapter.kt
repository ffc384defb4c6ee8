/*
 * Converts the addIceCandidate response envelope to and from JSON with Moshi. fromJson reads
 * members in any order and passes strings and the nested Data to per-type adapters. It also
 * records in a bit mask which defaulted constructor parameters it saw. If all of them appeared it
 * calls the constructor directly; otherwise it uses a cached reflective constructor that takes the
 * mask and fills in defaults for the set bits. toJson writes every property in a fixed order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.io.IOException
import java.lang.reflect.Constructor

class SignalingMessageAddIceCandidateResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SignalingMessageAddIceCandidateResponse>() {
    /**
     * selectName returns the position of a matched name in this list, so the order here must match
     * the branch indices in fromJson; reordering either would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "accessToken",
        "correlationId", "traceparent", "orgId", "targetId", "data")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "accessToken")

    private val dataAdapter: JsonAdapter<SignalingMessageAddIceCandidateResponse.Data> =
        moshi.adapter(SignalingMessageAddIceCandidateResponse.Data::class.java, emptySet(), "data")

    /**
     * Cached after the first lookup and volatile so other threads see it; if two threads race,
     * both look it up and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SignalingMessageAddIceCandidateResponse>? = null

    /**
     * Capacity 61 is the exact output length: 21 characters of prefix, 39 of class name and one
     * closing parenthesis.
     */
    override fun toString(): String = buildString(61) {
        append("GeneratedJsonAdapter(").append("SignalingMessageAddIceCandidateResponse").append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SignalingMessageAddIceCandidateResponse {
        var type: String? = null
        var accessToken: String? = null
        var correlationId: String? = null
        var traceparent: String? = null
        var orgId: String? = null
        var targetId: String? = null
        var data: SignalingMessageAddIceCandidateResponse.Data? = null

        // Cleared bits mark defaulted parameters that were present in the JSON
        var mask0 = -1
        reader.beginObject()

        while (reader.hasNext()) {
            // -1 means an unknown name, and its value is skipped, so extra members never fail
            // parsing.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-null property throws rather than falling
                    // back to the default.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                // accessToken has no default, so no mask bit is cleared here; it stays null when
                // absent.
                1 -> accessToken = nullableStringAdapter.fromJson(reader)
                2 -> {
                    correlationId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    traceparent = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> orgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orgId", "orgId", reader)
                5 -> targetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targetId", "targetId", reader)
                6 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
            }
        }
        reader.endObject()
        // 0xfffffff2 has only bits 0, 2 and 3 cleared, meaning type, correlationId and traceparent
        // were all present; bit 1 stays set because accessToken never clears it.
        if (mask0 == 0xfffffff2.toInt()) {
            // The cast holds because bit 0 is cleared only after type received a non-null value.
            val ackMsgType = type as String
            return SignalingMessageAddIceCandidateResponse(
                type = ackMsgType,
                accessToken = accessToken,
                correlationId = correlationId,
                traceparent = traceparent,
                orgId = orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
                targetId = targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
                data = data ?: throw Util.missingProperty("data_", "data", reader),
            )
        }

        // Example: a reply without traceparent leaves bit 3 set, giving 0xfffffffa, so this path
        // runs and the constructor gives traceparent its default of null.
        val localConstructorRef = constructorRef
            ?: SignalingMessageAddIceCandidateResponse::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                SignalingMessageAddIceCandidateResponse.Data::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter; required properties are still checked
        // here, so a missing orgId, targetId or data throws.
        return localConstructorRef.newInstance(
            type,
            accessToken,
            correlationId,
            traceparent,
            orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
            targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
            data ?: throw Util.missingProperty("data_", "data", reader),
            mask0,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: SignalingMessageAddIceCandidateResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven names are written in a fixed order whatever their values; null optional
        // strings are handed to the nullable adapter and not dropped here.
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("accessToken")
        nullableStringAdapter.toJson(writer, value_.accessToken)
        writer.name("correlationId")
        nullableStringAdapter.toJson(writer, value_.correlationId)
        writer.name("traceparent")
        nullableStringAdapter.toJson(writer, value_.traceparent)
        writer.name("orgId")
        stringAdapter.toJson(writer, value_.orgId)
        writer.name("targetId")
        stringAdapter.toJson(writer, value_.targetId)
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}

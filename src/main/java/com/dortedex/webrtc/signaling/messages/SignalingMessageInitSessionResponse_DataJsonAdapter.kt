/*
 * Reads and writes SignalingMessageInitSessionResponse.Data as JSON with Moshi. Keys are matched
 * by index, and values go to the String, Payload and error adapters. A bitmask records which
 * properties with defaults were present. If the mask is full, the primary constructor is called;
 * otherwise a cached synthetic constructor fills in the missing defaults.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SignalingMessageInitSessionResponse_DataJsonAdapter(
        moshi: Moshi,
) : JsonAdapter<SignalingMessageInitSessionResponse.Data>() {
    /**
     * This order fixes the indices 0 to 6 that fromJson switches on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "apiVersion",
            "method",
            "type",
            "sessionId",
            "id",
            "data",
            "error",
    )

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "apiVersion")

    private val nullableDataAdapter:
            JsonAdapter<SignalingMessageInitSessionResponse.Data.Payload?> =
            moshi.adapter(SignalingMessageInitSessionResponse.Data.Payload::class.java, emptySet(),
                    "data")

    private val nullableGeneralMessageDataErrorAdapter: JsonAdapter<GeneralMessageDataError?> =
            moshi.adapter(GeneralMessageDataError::class.java, emptySet(), "error")

    /**
     * The synthetic constructor is cached after the first reflective lookup, and volatile
     * publishes it across threads.
     */
    @Volatile
    private var constructorRef: Constructor<SignalingMessageInitSessionResponse.Data>? = null

    override fun toString(): String =
            "GeneratedJsonAdapter(SignalingMessageInitSessionResponse.Data)"

    override fun fromJson(reader: JsonReader): SignalingMessageInitSessionResponse.Data {
        var apiVersion: String? = null
        var method: String? = null
        var type: String? = null
        var sessionId: String? = null
        var id: String? = null
        var data: SignalingMessageInitSessionResponse.Data.Payload? = null
        // Bits 0, 1, 2 and 6 track apiVersion, method, type and error, which are the properties
        // with defaults; a bit still set at construction means the default is used.
        var mask0 = -1
        var error: GeneralMessageDataError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null apiVersion, method or type in the JSON throws instead of falling back
                    // to its default.
                    apiVersion = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("apiVersion", "apiVersion", reader)
                    mask0 = mask0 and (0x00000001).inv()
                }
                1 -> {
                    method = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("method", "method", reader)
                    mask0 = mask0 and (0x00000002).inv()
                }
                2 -> {
                    type = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and (0x00000004).inv()
                }
                3 -> {
                    // sessionId and id have no defaults, so they clear no bit and are only checked
                    // for presence after the loop.
                    sessionId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                }
                4 -> {
                    id = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                }
                5 -> {
                    // The payload has no default either; if the key is absent, data stays null and
                    // is passed as null.
                    data = nullableDataAdapter.fromJson(reader)
                }
                6 -> {
                    error = nullableGeneralMessageDataErrorAdapter.fromJson(reader)
                    // error defaults to null, yet its bit is still cleared, so a present value,
                    // null or not, is used as given.
                    mask0 = mask0 and (0x00000040).inv()
                }
            }
        }
        reader.endObject()
        // All defaulted properties were present: call the primary constructor directly
        if (mask0 == 0xffffffb8.toInt()) {
            // Clearing 0x1, 0x2, 0x4 and 0x40 (together 0x47) from -1 gives 0xFFFFFFB8. This is
            // the case where every defaulted field arrived, so the casts cannot fail.
            return SignalingMessageInitSessionResponse.Data(
                apiVersion = apiVersion as String,
                method = method as String,
                type = type as String,
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
                        reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                data = data,
                error = error
            )
        } else {
            // For example, a reply without apiVersion keeps bit 0 set, so the constructor below
            // substitutes the default declared for apiVersion.
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<SignalingMessageInitSessionResponse.Data>? =
                    constructorRef
            if (localConstructor == null) {
                // The parameter list is the seven properties in order, then the Int mask, then the
                // default-constructor marker.
                localConstructor =
                        SignalingMessageInitSessionResponse.Data::class.java.getDeclaredConstructor(
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                SignalingMessageInitSessionResponse.Data.Payload::class.java,
                                GeneralMessageDataError::class.java,
                                Int::class.javaPrimitiveType,
                                Util.DEFAULT_CONSTRUCTOR_MARKER
                        )
                this.constructorRef = localConstructor
            }
            // A missing sessionId or id throws before the call; the final null fills the marker
            // parameter.
            return localConstructor.newInstance(
                apiVersion,
                method,
                type,
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                id ?: throw Util.missingProperty("id", "id", reader),
                data,
                error,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SignalingMessageInitSessionResponse.Data?) {
        // A null value is rejected; nullable output needs the adapter wrapped with nullSafe.
        if (value == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Writes all seven keys in declaration order and passes a null data or error to its
        // adapter.
        writer.beginObject()
        writer.name("apiVersion")
        stringAdapter.toJson(writer, value.apiVersion)
        writer.name("method")
        stringAdapter.toJson(writer, value.method)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("data")
        nullableDataAdapter.toJson(writer, value.data)
        writer.name("error")
        nullableGeneralMessageDataErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}

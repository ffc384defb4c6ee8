/*
 * Converts the Data block of an addIceCandidate response to and from JSON with Moshi. fromJson
 * reads members in any order and clears a mask bit for each defaulted parameter it meets. If all
 * five defaulted parameters appeared it builds the object directly; otherwise it uses a cached
 * reflective constructor that takes the mask and fills in defaults. Only sessionId is required,
 * and data and error may be absent or null. toJson writes all six properties in a fixed order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.io.IOException
import java.lang.reflect.Constructor

class SignalingMessageAddIceCandidateResponse_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SignalingMessageAddIceCandidateResponse.Data>() {
    /**
     * The index of each name here selects the branch taken in fromJson, so this order must stay in
     * step with the when cases.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("apiVersion", "method",
        "type", "sessionId", "data", "error")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "apiVersion")

    /**
     * Payload declares no fields, so this adapter yields either null or an empty instance.
     */
    private val nullablePayloadAdapter: JsonAdapter<SignalingMessageAddIceCandidateResponse.Data.Payload?> =
        moshi.adapter(SignalingMessageAddIceCandidateResponse.Data.Payload::class.java, emptySet(),
            "data")

    private val nullableGeneralMessageDataErrorAdapter: JsonAdapter<GeneralMessageDataError?> =
        moshi.adapter(GeneralMessageDataError::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef:
            Constructor<SignalingMessageAddIceCandidateResponse.Data>? = null

    /**
     * 66 is the exact length: 21 for the prefix, 44 for the qualified class name and one for the
     * parenthesis.
     */
    override fun toString(): String = buildString(66) {
        append("GeneratedJsonAdapter(").append("SignalingMessageAddIceCandidateResponse.Data").
        append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SignalingMessageAddIceCandidateResponse.Data {
        var apiVersion: String? = null
        var method: String? = null
        var type: String? = null
        var sessionId: String? = null
        var data: SignalingMessageAddIceCandidateResponse.Data.Payload? = null
        var error: GeneralMessageDataError? = null
        // Bit n corresponds to constructor parameter n, counting from zero.
        var mask0 = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // apiVersion, method and type reject JSON null even though they have defaults;
                // only leaving them out yields the default.
                0 -> {
                    apiVersion = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("apiVersion", "apiVersion", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    method = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("method", "method", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                        reader)
                    mask0 = mask0 and 0x4.inv()
                }
                // sessionId has no default and clears no bit, so bit 3 stays set in every mask.
                3 -> sessionId = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("sessionId", "sessionId", reader)
                // JSON null is accepted for data and error and still counts as present.
                4 -> {
                    data = nullablePayloadAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    error = nullableGeneralMessageDataErrorAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffc8 has bits 0, 1, 2, 4 and 5 cleared and bit 3 set. A reply with no error member
        // leaves bit 5 set, giving 0xffffffe8, and takes the reflective path.
        if (mask0 == 0xffffffc8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return SignalingMessageAddIceCandidateResponse.Data(
                apiVersion = apiVersion as String,
                method = method as String,
                type = type as String,
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                data = data,
                error = error,
            )
        }
        // Reflectively invoke the synthetic defaults constructor
        val localConstructorRef = this.constructorRef ?:
        (SignalingMessageAddIceCandidateResponse.Data::class.java.
        getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
            String::class.java, SignalingMessageAddIceCandidateResponse.Data.Payload::class.java,
            GeneralMessageDataError::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
        // The mask tells the synthetic constructor which parameters to default, and the trailing
        // null fills its marker parameter; a missing sessionId throws on either path.
        return localConstructorRef.newInstance(
            apiVersion,
            method,
            type,
            sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
            data,
            error,
            mask0,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: SignalingMessageAddIceCandidateResponse.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // Every property is written, including data and error when null, in the same order as the
        // options list.
        writer.beginObject()
        writer.name("apiVersion")
        stringAdapter.toJson(writer, value_.apiVersion)
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("data")
        nullablePayloadAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableGeneralMessageDataErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

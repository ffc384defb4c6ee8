/*
 * Converts the data part of a set-SDP-offer signaling message between JSON and
 * SignalingMessageSetSDPOfferRequest.Data using Moshi. fromJson reads each field once. String
 * fields go to a shared String adapter, params to the Params adapter and error to a nullable error
 * adapter, while a bitmask records which defaulted properties arrived. That mask picks either the
 * primary constructor or a defaults constructor found by reflection and cached across calls.
 * toJson writes all six fields in a fixed order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class SignalingMessageSetSDPOfferRequest_DataJsonAdapter(moshi: Moshi) :
        JsonAdapter<SignalingMessageSetSDPOfferRequest.Data>() {
    /**
     * The order here is the contract for selectName: indices 0 (apiVersion) through 5 (error) must
     * line up with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("apiVersion", "method", "type",
            "sessionId", "params", "error")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "apiVersion")

    private val paramsAdapter:
            JsonAdapter<SignalingMessageSetSDPOfferRequest.Data.Params> =
            moshi.adapter<SignalingMessageSetSDPOfferRequest.Data.Params>(
                    SignalingMessageSetSDPOfferRequest.Data.Params::class.java, emptySet(),
            "params")
  
    /**
     * Nullable, so an explicit JSON null for error is accepted instead of being rejected like the
     * other fields.
     */
    private val nullableGeneralMessageDataErrorAdapter:
            JsonAdapter<GeneralMessageDataError?> =
            moshi.adapter<GeneralMessageDataError?>(GeneralMessageDataError::class.java,
            emptySet(), "error")

    override fun toString(): String =
        "GeneratedJsonAdapter(SignalingMessageSetSDPOfferRequest.Data)"

            /**
             * Filled on the first read that lacks a defaulted property and reused afterwards; two
             * threads racing here only repeat the lookup and store an equal constructor.
             */
            @Volatile
    private var constructorRef:
            Constructor<SignalingMessageSetSDPOfferRequest.Data>? = null
  
            override fun fromJson(reader: JsonReader):
            SignalingMessageSetSDPOfferRequest.Data {
        var apiVersion: String? = null
        var method: String? = null
        var type: String? = null
        var sessionId: String? = null
        var params: SignalingMessageSetSDPOfferRequest.Data.Params? = null
        var error: GeneralMessageDataError? = null
        // All bits start set, and reading apiVersion, method, type and error clears bits 0, 1, 2
        // and 5. With all four present, -1 and not 39 (1+2+4+32) gives -40.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Names missing from options return -1 and are skipped together with their value, so
            // extra fields never fail the read.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null throws at once, before the bit is cleared, while an absent
                    // field falls back to its default.
                    apiVersion = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiVersion", "apiVersion", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    method = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method", "method", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    type = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    // sessionId and params own no mask bit because they have no default, so if
                    // either is absent, missingProperty is thrown in both branches below.
                    sessionId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                }
                4 -> {
                    params = this.paramsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params", "params", reader)
                }
                5 -> {
                    // Unlike the other fields, null is stored here and still clears the bit, so an
                    // explicit null replaces the default.
                    error = this.nullableGeneralMessageDataErrorAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // Every property that has a default value was present, so the primary constructor can be used
        return if (mask0 == -40) {
            // The !! cannot fail here, because a cleared bit means the matching string was
            // assigned a non-null value.
            SignalingMessageSetSDPOfferRequest.Data(apiVersion!!, method!!, 
                    type!!, sessionId ?: throw
                    Util.missingProperty("sessionId", "sessionId", reader), params
                    ?: throw Util.missingProperty("params", "params", reader), error)
        } else {
                            // The defaults constructor takes the six values plus the int mask and
                            // a marker argument. Set bits tell it which arguments to replace with
                            // their declared defaults, so the nulls passed for absent fields are
                            // never used.
                            val localConstructor = this.constructorRef
                    ?: SignalingMessageSetSDPOfferRequest.Data::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, SignalingMessageSetSDPOfferRequest.Data.Params::class.java, GeneralMessageDataError::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(apiVersion,
                    method, type, sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader), 
                    params ?: throw Util.missingProperty("params", "params", reader), error,
                    mask0, null)
        }
    }

        override fun toJson(writer: JsonWriter, value_: SignalingMessageSetSDPOfferRequest.Data?) {
        // A null value is refused instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("apiVersion")
        this.stringAdapter.toJson(writer, value_.apiVersion)
        writer.name("method")
        this.stringAdapter.toJson(writer, value_.method)
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("sessionId")
        this.stringAdapter.toJson(writer, value_.sessionId)
        writer.name("params")
        this.paramsAdapter.toJson(writer, value_.params)
        writer.name("error")
        this.nullableGeneralMessageDataErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

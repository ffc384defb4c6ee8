/*
 * Converts SignalingMessageAddIceCandidateRequest.Data to and from JSON with Moshi, using Moshi's
 * adapters for the nested params object and the optional error object. fromJson marks in a bit
 * mask each defaultable key it reads. It calls the primary constructor when all four of them
 * appeared, and otherwise calls the defaults-aware constructor by reflection with that mask. The
 * reflective constructor is cached in constructorRef after its first lookup.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class SignalingMessageAddIceCandidateRequest_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SignalingMessageAddIceCandidateRequest.Data>() {
    /**
     * The indexes selectName returns follow this order, from apiVersion at 0 to error at 5, and
     * they match the when branches and the mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("apiVersion", "method", "type",
      "sessionId", "params", "error")

    /**
     * This adapter is shared by apiVersion, method, type and sessionId, and all four reject a JSON
     * null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "apiVersion")

    private val paramsAdapter: JsonAdapter<SignalingMessageAddIceCandidateRequest.Data.Params> =
        moshi.adapter<SignalingMessageAddIceCandidateRequest.Data.Params>(SignalingMessageAddIceCandidateRequest.Data.Params::class.java,
        emptySet(), "params")

    /**
     * error is the only nullable field, so an explicit null is accepted here.
     */
    private val nullableGeneralMessageDataErrorAdapter: JsonAdapter<GeneralMessageDataError?> =
        moshi.adapter<GeneralMessageDataError?>(GeneralMessageDataError::class.java, emptySet(),
      "error")

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "SignalingMessageAddIceCandidateRequest.Data" + ")"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SignalingMessageAddIceCandidateRequest.Data {
        var apiVersion: String? = null
        var method: String? = null
        var type: String? = null
        var sessionId: String? = null
        var params: SignalingMessageAddIceCandidateRequest.Data.Params? = null
        var error: GeneralMessageDataError? = null
        // A cleared bit marks a defaulted parameter that was present in the JSON
        var mask0 = -1
        // mask0 starts as -1, and reading apiVersion, method, type or error clears bit 0, 1, 2 or
        // 5, which are the positions of the defaulted constructor parameters.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    apiVersion = this.stringAdapter.fromJson(reader)
                    if (apiVersion == null) {
                        // An explicit null throws at once, while an absent key is left to take its
                        // default.
                        throw Util.unexpectedNull("apiVersion", "apiVersion", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    method = this.stringAdapter.fromJson(reader)
                    if (method == null) {
                        throw Util.unexpectedNull("method", "method", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    type = this.stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                // sessionId and params clear no bit because they have no default, so they must be
                // present and non-null.
                3 -> {
                    sessionId = this.stringAdapter.fromJson(reader)
                    if (sessionId == null) {
                        throw Util.unexpectedNull("sessionId", "sessionId", reader)
                    }
                }
                4 -> {
                    params = this.paramsAdapter.fromJson(reader)
                    if (params == null) {
                        throw Util.unexpectedNull("params", "params", reader)
                    }
                }
                5 -> {
                    error = this.nullableGeneralMessageDataErrorAdapter.fromJson(reader)
                    // An explicit null still clears bit 5, so error becomes null instead of the
                    // default it gets when the key is absent.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // -40 is 0xffffffd8, with every bit set except 0, 1, 2 and 5, so it means every defaulted
        // key was read. The !! calls cannot throw, because those bits are cleared only after a
        // null check.
        if (mask0 == -40) {
            // Required fields without defaults are checked on both paths once parsing is done.
            if (sessionId == null) {
                throw Util.missingProperty("sessionId", "sessionId", reader)
            }
            if (params == null) {
                throw Util.missingProperty("params", "params", reader)
            }
            return SignalingMessageAddIceCandidateRequest.Data(
                apiVersion!!,
                method!!,
                type!!,
                sessionId,
                params,
                error
            )
        } else {
            // The defaults-aware constructor takes the six fields, the Int mask and a marker, and
            // the first lookup is stored for later calls.
            @Suppress("RemoveExplicitTypeArguments", "ReplaceArrayOfWithLiteral")
            val localConstructor: Constructor<SignalingMessageAddIceCandidateRequest.Data> =
                this.constructorRef
                ?: SignalingMessageAddIceCandidateRequest.Data::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        SignalingMessageAddIceCandidateRequest.Data.Params::class.java,
                        GeneralMessageDataError::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                      ).also {
                        this.constructorRef = it
                                }
            if (sessionId == null) {
                throw Util.missingProperty("sessionId", "sessionId", reader)
            }
            if (params == null) {
                throw Util.missingProperty("params", "params", reader)
            }
            // Set bits choose defaults. For example, JSON with apiVersion, method and type but no
            // error ends with mask0 at -8 (0xfffffff8), so bit 5 stays set and error takes its
            // default.
            return localConstructor.newInstance(apiVersion, method, type, sessionId, params, error, mask0, null)
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SignalingMessageAddIceCandidateRequest.Data?,
    ) {
        // Null values are refused, so wrap the adapter with nullSafe() to write them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all six names in a fixed order, and a null error is either emitted or dropped
        // according to the writer's serializeNulls setting.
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

    /**
     * Volatile so a constructor cached by one thread is visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<SignalingMessageAddIceCandidateRequest.Data>? = null
}

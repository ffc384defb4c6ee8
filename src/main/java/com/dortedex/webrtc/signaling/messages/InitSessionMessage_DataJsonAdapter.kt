/*
 * Maps JSON objects to InitSessionMessage.Data and back with Moshi. Values are gathered into
 * locals, and a bit mask records which defaulted constructor parameters were present. The object
 * is then built directly or through the reflective defaults constructor. The required params
 * object and the optional error object are decoded by adapters taken from the same Moshi.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress(
    "DEPRECATION",
    "UNCHECKED_CAST",
    "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "NAME_SHADOWING",
    "REDUNDANT_PROJECTION",
)
class InitSessionMessage_DataJsonAdapter(moshi: Moshi) :
        JsonAdapter<InitSessionMessage.Data>() {
    @Volatile
    private var constructorRef: Constructor<InitSessionMessage.Data>? = null

    /**
     * The order here fixes the branch numbers in fromJson, from apiVersion at 0 to error at 5. Any
     * other key returns -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("apiVersion", "method", "type",
            "sessionId", "params", "error")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "apiVersion")

    /**
     * This adapter is not nullable: a JSON null for params throws unexpectedNull in fromJson.
     */
    private val paramsAdapter: JsonAdapter<InitSessionMessage.Data.Params> =
            moshi.adapter(InitSessionMessage.Data.Params::class.java, emptySet(), "params")

    private val nullableGeneralMessageDataErrorAdapter:
            JsonAdapter<GeneralMessageDataError?> = moshi.adapter(
            GeneralMessageDataError::class.java, emptySet(), "error")

    /**
     * 45 is the exact length: 21 prefix characters, 23 for the type name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("InitSessionMessage.Data").append(')')
    }

    override fun fromJson(reader: JsonReader): InitSessionMessage.Data {
        var apiVersion: String? = null
        var method: String? = null
        var type: String? = null
        var sessionId: String? = null
        var params: InitSessionMessage.Data.Params? = null
        var error: GeneralMessageDataError? = null
        // Bits 0, 1, 2 and 5 are cleared for apiVersion, method, type and error, the parameters
        // that have defaults. sessionId and params, at positions 3 and 4, clear nothing.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    apiVersion = stringAdapter.fromJson(reader)
                    if (apiVersion == null) {
                        throw Util.unexpectedNull("apiVersion", "apiVersion", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    method = stringAdapter.fromJson(reader)
                    if (method == null) {
                        throw Util.unexpectedNull("method", "method", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                // sessionId has no default. A JSON null is rejected here, while a missing key is
                // reported by missingProperty after endObject.
                3 -> {
                    sessionId = stringAdapter.fromJson(reader)
                    if (sessionId == null) {
                        throw Util.unexpectedNull("sessionId", "sessionId", reader)
                    }
                }
                4 -> {
                    params = paramsAdapter.fromJson(reader)
                    if (params == null) {
                        throw Util.unexpectedNull("params", "params", reader)
                    }
                }
                5 -> {
                    error = nullableGeneralMessageDataErrorAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffd8 is -1 with bits 0, 1, 2 and 5 cleared, so the direct call happens only when
        // all four defaulted keys were present. The casts on apiVersion, method and type hold
        // because their branches throw on null.
        if (mask0 == 0xffffffd8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return InitSessionMessage.Data(
                apiVersion = apiVersion as String,
                method = method as String,
                type = type as String,
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
                        reader),
                params = params ?: throw Util.missingProperty("params", "params", reader),
                error = error
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val constructorRef: Constructor<InitSessionMessage.Data> =
                    this.constructorRef ?: InitSessionMessage.Data::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    InitSessionMessage.Data.Params::class.java,
                    GeneralMessageDataError::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: JSON with only method, type, sessionId and params gives the mask -1 with
            // bits 1 and 2 cleared, which is 0xfffffff9. Bits 0 and 5 stay set, so apiVersion and
            // error take their defaults and the nulls passed for them are ignored.
            return constructorRef.newInstance(
                apiVersion,
                method,
                type,
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                params ?: throw Util.missingProperty("params", "params", reader),
                error,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all six keys in a fixed order. A null error is handed to the writer, whose
     * serializeNulls setting decides whether the key appears.
     */
    override fun toJson(writer: JsonWriter, value_: InitSessionMessage.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("apiVersion")
        stringAdapter.toJson(writer, value_.apiVersion)
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("params")
        paramsAdapter.toJson(writer, value_.params)
        writer.name("error")
        nullableGeneralMessageDataErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

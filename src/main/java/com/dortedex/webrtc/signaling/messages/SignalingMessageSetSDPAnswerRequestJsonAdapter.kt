/*
 * Converts SignalingMessageSetSDPAnswerRequest to and from JSON with Moshi. fromJson matches field
 * names against options and hands strings and the nested Data block to adapters taken from the
 * Moshi instance. It records in a bitmask which defaulted constructor parameters were read, then
 * builds the object directly or through the cached reflective defaults constructor. toJson writes
 * every property in a fixed order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SignalingMessageSetSDPAnswerRequestJsonAdapter(moshi: Moshi) :
        JsonAdapter<SignalingMessageSetSDPAnswerRequest>() {
    /**
     * selectName returns an index into this list, and the when branches below depend on that
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "accessToken", "correlationId",
            "traceparent", "orgId", "targetId", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "accessToken")

    private val dataAdapter: JsonAdapter<SignalingMessageSetSDPAnswerRequest.Data> =
            moshi.adapter<SignalingMessageSetSDPAnswerRequest.Data>(SignalingMessageSetSDPAnswerRequest.Data::class.java,
            emptySet(), "data")

    /**
     * The defaults constructor is looked up on first use and then reused. It is volatile so other
     * threads see the stored value; a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SignalingMessageSetSDPAnswerRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "SignalingMessageSetSDPAnswerRequest" + ")"

    override fun fromJson(reader: JsonReader): SignalingMessageSetSDPAnswerRequest {
        var type: String? = null
        var accessToken: String? = null
        var correlationId: String? = null
        var traceparent: String? = null
        var orgId: String? = null
        var targetId: String? = null
        var data: SignalingMessageSetSDPAnswerRequest.Data? = null
        // Each bit stands for a constructor parameter by position. A cleared bit means the value
        // was read, and a set bit tells the defaults constructor to use the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                            reader)
                    // An explicit JSON null throws here instead of falling back to the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // No bit is cleared because accessToken has no default; if the field is absent,
                // null is passed.
                1 -> accessToken = nullableStringAdapter.fromJson(reader)
                2 -> {
                    correlationId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    traceparent = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                // These fields have no defaults. A JSON null throws here, while an absent field
                // throws after the loop.
                4 -> orgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orgId",
                        "orgId", reader)
                5 -> targetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targetId",
                        "targetId", reader)
                6 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff2 is -1 with bits 0, 2 and 3 cleared, so type, correlationId and traceparent
        // were all read. This makes the cast of type sound.
        if (mask0 == 0xfffffff2.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return SignalingMessageSetSDPAnswerRequest(
                type as String,
                accessToken,
                correlationId,
                traceparent,
                orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
                targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
                data ?: throw Util.missingProperty("data_", "data", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                SignalingMessageSetSDPAnswerRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java,
                    SignalingMessageSetSDPAnswerRequest.Data::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Example: JSON without traceparent leaves mask0 at 0xfffffffa, so set bit 3 selects
            // traceparent's default of null. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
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
    }

    /**
     * Whether null properties appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: SignalingMessageSetSDPAnswerRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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

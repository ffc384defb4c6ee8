/*
 * Converts SignalingMessageInitSessionResponse to and from JSON with Moshi. Reading matches each
 * key by index against a fixed name table and hands each value to a String, nullable String or
 * Data adapter. A bitmask records which properties with defaults were present. If all of them were
 * present, the primary constructor is called; otherwise the Kotlin synthetic defaults constructor
 * is looked up once by reflection, cached, and used. Writing emits every property in declaration
 * order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SignalingMessageInitSessionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SignalingMessageInitSessionResponse>() {
    /**
     * The position of each name here is the index that selectName returns, so this order must
     * match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "type",
            "accessToken",
            "correlationId",
            "traceparent",
            "orgId",
            "targetId",
            "data",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "accessToken")

    /**
     * Cached synthetic constructor, set on first use and marked volatile so other threads see it;
     * concurrent first calls may each repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SignalingMessageInitSessionResponse>? = null

    private val dataAdapter: JsonAdapter<SignalingMessageInitSessionResponse.Data> =
            moshi.adapter(SignalingMessageInitSessionResponse.Data::class.java, emptySet(),
                    "data")

    override fun fromJson(reader: JsonReader): SignalingMessageInitSessionResponse {
        var type: String? = null
        // A set bit i means constructor parameter i takes its default. The mask starts as all
        // ones, and each defaulted property that appears in the JSON clears its own bit.
        var mask0 = -1
        var accessToken: String? = null
        var correlationId: String? = null
        var traceparent: String? = null
        var orgId: String? = null
        var targetId: String? = null
        var data_: SignalingMessageInitSessionResponse.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are dropped together with their whole value, so extra
                    // fields never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                    mask0 = mask0 and (0x00000001).inv()
                }
                1 -> {
                    // accessToken has no default, so it clears no bit; a missing key and an
                    // explicit null both leave it null.
                    accessToken = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    correlationId = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is null, so a present null is passed
                    // through instead of the default.
                    mask0 = mask0 and (0x00000004).inv()
                }
                3 -> {
                    traceparent = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000008).inv()
                }
                4 -> {
                    orgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orgId",
                            "orgId", reader)
                }
                5 -> {
                    targetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targetId",
                            "targetId", reader)
                }
                6 -> {
                    data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                            "data", reader)
                }
            }
        }
        reader.endObject()
        // All defaulted properties were present: call the primary constructor directly
        if (mask0 == 0xfffffff2.toInt()) {
            // The defaulted parameters are indices 0, 2 and 3, so clearing 0x1, 0x4 and 0x8 from
            // -1 gives 0xFFFFFFF2. Here type is known to be non-null, so the cast holds.
            return SignalingMessageInitSessionResponse(
                type = type as String,
                accessToken = accessToken,
                correlationId = correlationId,
                traceparent = traceparent,
                orgId = orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
                targetId = targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
                data = data_ ?: throw Util.missingProperty("data_", "data", reader)
            )
        } else {
            // At least one defaulted property was absent. For example, a reply without traceparent
            // leaves bit 3 set, and the synthetic constructor fills it from its default.
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<SignalingMessageInitSessionResponse>? =
                    constructorRef
            if (localConstructor == null) {
                // The synthetic constructor takes the seven properties, then the Int mask, then
                // the marker type that sets it apart from the primary constructor.
                localConstructor =
                        SignalingMessageInitSessionResponse::class.java.getDeclaredConstructor(
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                SignalingMessageInitSessionResponse.Data::class.java,
                                Int::class.javaPrimitiveType,
                                Util.DEFAULT_CONSTRUCTOR_MARKER
                        )
                this.constructorRef = localConstructor
            }
            // A missing orgId, targetId or data throws here, before construction. An absent type
            // is passed as null and replaced because its bit is still set. The final null fills
            // the marker slot.
            return localConstructor.newInstance(
                type,
                accessToken,
                correlationId,
                traceparent,
                orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
                targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
                data_ ?: throw Util.missingProperty("data_", "data", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SignalingMessageInitSessionResponse?) {
        if (value_ == null) {
            // Null input is refused; a caller that needs null output must wrap the adapter with
            // nullSafe.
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

    /**
     * The capacity of 57 is exactly the 21 + 35 + 1 characters of the three appended parts.
     */
    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(")
        append("SignalingMessageInitSessionResponse")
        append(')')
    }
}

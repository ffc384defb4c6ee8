/*
 * Converts SignalingMessageAddIceCandidateRequest to and from JSON with Moshi, and hands the
 * nested data object to Moshi's adapter for the Data type. fromJson records in a bit mask which
 * defaultable keys were read. If all of them were, it calls the primary constructor; otherwise it
 * calls the defaults-aware constructor by reflection and passes the mask, so missing fields take
 * their declared defaults. That constructor is looked up once and cached in constructorRef.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class SignalingMessageAddIceCandidateRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SignalingMessageAddIceCandidateRequest>() {
    /**
     * Each name's position is the index selectName returns, from type at 0 to data at 6, and the
     * when branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "accessToken", "correlationId", "traceparent", "orgId",
      "targetId", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "accessToken")

    private val dataAdapter: JsonAdapter<SignalingMessageAddIceCandidateRequest.Data> =
        moshi.adapter<SignalingMessageAddIceCandidateRequest.Data>(SignalingMessageAddIceCandidateRequest.Data::class.java,
        emptySet(), "data")

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "SignalingMessageAddIceCandidateRequest" + ")"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SignalingMessageAddIceCandidateRequest {
        var type: String? = null
        var accessToken: String? = null
        var correlationId: String? = null
        var traceparent: String? = null
        var orgId: String? = null
        var targetId: String? = null
        var data: SignalingMessageAddIceCandidateRequest.Data? = null
        // A cleared bit marks a defaulted parameter that was present in the JSON
        var mask0 = -1
        // mask0 starts with all bits set. Bit n stands for constructor parameter n, and a branch
        // clears it only when that parameter has a default and its key was read.
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped together with their value, so extra fields
            // never make parsing fail.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    type = this.stringAdapter.fromJson(reader)
                    if (type == null) {
                        // An explicit JSON null fails here, while a key that is merely absent is
                        // reported after the loop.
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    // The bit is cleared only after the null check, which is why type!! below
                    // cannot throw.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> accessToken = this.nullableStringAdapter.fromJson(reader)
                2 -> {
                    // An explicit null still clears bit 2, so the constructor gets null instead of
                    // the default it uses when the key is absent.
                    correlationId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    traceparent = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    orgId = this.stringAdapter.fromJson(reader)
                    if (orgId == null) {
                        throw Util.unexpectedNull("orgId", "orgId", reader)
                    }
                }
                5 -> {
                    targetId = this.stringAdapter.fromJson(reader)
                    if (targetId == null) {
                        throw Util.unexpectedNull("targetId", "targetId", reader)
                    }
                }
                6 -> {
                    data = this.dataAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }
            }
        }
        reader.endObject()
        // 0xfffffff2 has bits 0, 2 and 3 cleared and all others set. That means type,
        // correlationId and traceparent were all read, so no default is needed and no reflection
        // is used.
        if (mask0 == 0xfffffff2.toInt()) {
            // orgId, targetId and data have no mask bit, so their absence throws instead of
            // falling back to a default.
            if (orgId == null) {
                throw Util.missingProperty("orgId", "orgId", reader)
            }
            if (targetId == null) {
                throw Util.missingProperty("targetId", "targetId", reader)
            }
            if (data == null) {
                throw Util.missingProperty("data_", "data", reader)
            }
            return SignalingMessageAddIceCandidateRequest(
                type!!,
                accessToken,
                correlationId,
                traceparent,
                orgId,
                targetId,
                data
            )
        } else {
            // The defaults-aware constructor takes the seven fields plus the Int mask and a
            // marker, and the first successful lookup is stored and reused by later calls.
            @Suppress("RemoveExplicitTypeArguments", "ReplaceArrayOfWithLiteral")
            val localConstructor = this.constructorRef
            ?: SignalingMessageAddIceCandidateRequest::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                SignalingMessageAddIceCandidateRequest.Data::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            if (orgId == null) {
                throw Util.missingProperty("orgId", "orgId", reader)
            }
            if (targetId == null) {
                throw Util.missingProperty("targetId", "targetId", reader)
            }
            if (data == null) {
                throw Util.missingProperty("data_", "data", reader)
            }
            // Each set bit makes that parameter take its default. For example, JSON with type but
            // no correlationId or traceparent leaves mask0 at 0xfffffffe, so both of those fields
            // get their defaults.
            return localConstructor.newInstance(
                type,
                accessToken,
                correlationId,
                traceparent,
                orgId,
                targetId,
                data,
                mask0,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SignalingMessageAddIceCandidateRequest?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven names are written in a fixed order, and a null value is either emitted or
        // dropped with its name according to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("accessToken")
        this.nullableStringAdapter.toJson(writer, value_.accessToken)
        writer.name("correlationId")
        this.nullableStringAdapter.toJson(writer, value_.correlationId)
        writer.name("traceparent")
        this.nullableStringAdapter.toJson(writer, value_.traceparent)
        writer.name("orgId")
        this.stringAdapter.toJson(writer, value_.orgId)
        writer.name("targetId")
        this.stringAdapter.toJson(writer, value_.targetId)
        writer.name("data")
        this.dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    /**
     * Volatile so a constructor cached by one thread is seen by the others; racing threads may
     * each look it up and store their result.
     */
    @Volatile
    private var constructorRef: Constructor<SignalingMessageAddIceCandidateRequest>? = null
}

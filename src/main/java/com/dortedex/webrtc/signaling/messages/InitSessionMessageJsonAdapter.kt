/*
 * Converts JSON objects to InitSessionMessage values and back with Moshi. It reads the nine known
 * keys in any order and skips any others. fromJson keeps each value in a local and uses a bit mask
 * to record which constructor parameters with defaults were present. It then calls the primary
 * constructor if all of them were present, or else calls the Kotlin synthetic defaults constructor
 * through reflection so that absent keys keep their declared defaults. The Server lists and the
 * Data object go through adapters obtained from the same Moshi when this adapter is built.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress(
    "DEPRECATION",
    "UNCHECKED_CAST",
    "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "NAME_SHADOWING",
    "REDUNDANT_PROJECTION",
)
class InitSessionMessageJsonAdapter(moshi: Moshi) : JsonAdapter<InitSessionMessage>() {
    /**
     * Holds the synthetic defaults constructor, looked up on the first decode that lacks a
     * defaulted key. Concurrent first calls may each look it up and store it, and later calls
     * reuse the stored one.
     */
    @Volatile
    private var constructorRef: Constructor<InitSessionMessage>? = null

    /**
     * selectName returns a key's position in this list, so the order here must match the numbered
     * branches in fromJson, from type at 0 to data at 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "accessToken",
            "correlationId", "traceparent", "orgId", "targetId", "turnServers", "stunServers",
            "data")

    /**
     * Shared by every non-null String property. It still yields null for a JSON null, which is why
     * each use checks the result.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "accessToken")

    /**
     * Serves both turnServers and stunServers.
     */
    private val nullableListOfServerAdapter: JsonAdapter<List<InitSessionMessage.Server>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            InitSessionMessage.Server::class.java), emptySet(), "turnServers")

    private val nullableDataAdapter: JsonAdapter<InitSessionMessage.Data?> =
            moshi.adapter(InitSessionMessage.Data::class.java, emptySet(), "data")

    /**
     * 40 is the exact length: 21 characters for the prefix, 18 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("InitSessionMessage").append(')') }

    /**
     * An explicit JSON null for type, orgId or targetId throws unexpectedNull at once. A key that
     * is missing altogether throws missingProperty only after the object is read, and only for
     * orgId and targetId, since type has a default.
     */
    override fun fromJson(reader: JsonReader): InitSessionMessage {
        var type: String? = null
        var accessToken: String? = null
        var correlationId: String? = null
        var traceparent: String? = null
        var orgId: String? = null
        var targetId: String? = null
        var turnServers: List<InitSessionMessage.Server>? = null
        var stunServers: List<InitSessionMessage.Server>? = null
        var data: InitSessionMessage.Data? = null
        // Starts with all bits set. A branch clears bit i when it reads parameter i and that
        // parameter has a default, so bits still set mark parameters the constructor must fill
        // with defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName must consume it
                    // before skipValue skips the value and anything nested in it.
                    reader.skipValue()
                }
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // accessToken, at position 1, has no default, so no bit is cleared and an absent
                // key is passed as null.
                1 -> accessToken = nullableStringAdapter.fromJson(reader)
                2 -> {
                    correlationId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    traceparent = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // orgId and targetId, at positions 4 and 5, have no defaults and clear no
                    // bits.
                    orgId = stringAdapter.fromJson(reader)
                    if (orgId == null) {
                        throw Util.unexpectedNull("orgId", "orgId", reader)
                    }
                }
                5 -> {
                    targetId = stringAdapter.fromJson(reader)
                    if (targetId == null) {
                        throw Util.unexpectedNull("targetId", "targetId", reader)
                    }
                }
                6 -> {
                    turnServers = nullableListOfServerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    stunServers = nullableListOfServerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    data = nullableDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffe32 is -1 with bits 0, 2, 3, 6, 7 and 8 cleared. It is reached only when type,
        // correlationId, traceparent, turnServers, stunServers and data were all present, even if
        // some values were null. If data is absent, for example, bit 8 stays set and the
        // reflective path runs.
        if (mask0 == 0xfffffe32.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return InitSessionMessage(
                type = type as String,
                accessToken = accessToken,
                correlationId = correlationId,
                traceparent = traceparent,
                orgId = orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
                targetId = targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
                turnServers = turnServers,
                stunServers = stunServers,
                data = data
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val constructorRef: Constructor<InitSessionMessage> =
                    this.constructorRef ?: InitSessionMessage::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, List::class.java, List::class.java,
                    InitSessionMessage.Data::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The last two arguments are the mask, whose set bits tell the constructor which
            // parameters to replace with defaults, and the null marker that the synthetic
            // signature requires.
            return constructorRef.newInstance(
                type,
                accessToken,
                correlationId,
                traceparent,
                orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
                targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
                turnServers,
                stunServers,
                data,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: InitSessionMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null values are handed to the writer like any other value. The writer's serializeNulls
        // setting decides whether a key with a null value is written or dropped.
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
        writer.name("turnServers")
        nullableListOfServerAdapter.toJson(writer, value_.turnServers)
        writer.name("stunServers")
        nullableListOfServerAdapter.toJson(writer, value_.stunServers)
        writer.name("data")
        nullableDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}

/*
 * Reads and writes InitSessionMessage.Data.Params as JSON with Moshi: a required type string plus
 * optional videoReceive, audioReceive and audioSend objects. Each of the three objects is decoded
 * by its own adapter from the same Moshi. fromJson records which defaulted keys were present in a
 * bit mask and uses it to choose between the plain constructor and the reflective defaults
 * constructor. toJson emits the four keys in the order of the options list.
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
class InitSessionMessage_Data_ParamsJsonAdapter(moshi: Moshi) :
        JsonAdapter<InitSessionMessage.Data.Params>() {
    @Volatile
    private var constructorRef: Constructor<InitSessionMessage.Data.Params>? = null

    /**
     * Positions here match fromJson branches 0 to 3. Unlisted keys return -1 and are skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "videoReceive",
            "audioReceive", "audioSend")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    private val nullableVideoReceiveAdapter:
            JsonAdapter<InitSessionMessage.Data.Params.VideoReceive?> = moshi.adapter(
            InitSessionMessage.Data.Params.VideoReceive::class.java, emptySet(), "videoReceive")

    private val nullableAudioReceiveAdapter:
            JsonAdapter<InitSessionMessage.Data.Params.AudioReceive?> = moshi.adapter(
            InitSessionMessage.Data.Params.AudioReceive::class.java, emptySet(), "audioReceive")

    private val nullableAudioSendAdapter:
            JsonAdapter<InitSessionMessage.Data.Params.AudioSend?> = moshi.adapter(
            InitSessionMessage.Data.Params.AudioSend::class.java, emptySet(), "audioSend")

    /**
     * 52 is the exact length: 21 prefix characters, 30 for the type name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("InitSessionMessage.Data.Params").append(')')
    }

    override fun fromJson(reader: JsonReader): InitSessionMessage.Data.Params {
        var type: String? = null
        var videoReceive: InitSessionMessage.Data.Params.VideoReceive? = null
        var audioReceive: InitSessionMessage.Data.Params.AudioReceive? = null
        var audioSend: InitSessionMessage.Data.Params.AudioSend? = null
        // type is at position 0 and has no default, so only bits 1, 2 and 3 are ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for type throws here. An absent type is caught after the loop by
                // missingProperty, on either construction path.
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                1 -> {
                    videoReceive = nullableVideoReceiveAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    audioReceive = nullableAudioReceiveAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    audioSend = nullableAudioSendAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff1 is -1 with bits 1, 2 and 3 cleared. It is reached only when all three media
        // keys were present, even if their values were null.
        if (mask0 == 0xfffffff1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return InitSessionMessage.Data.Params(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                videoReceive = videoReceive,
                audioReceive = audioReceive,
                audioSend = audioSend
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val constructorRef: Constructor<InitSessionMessage.Data.Params> =
                    this.constructorRef ?: InitSessionMessage.Data.Params::class.java.getDeclaredConstructor(
                    String::class.java, InitSessionMessage.Data.Params.VideoReceive::class.java,
                    InitSessionMessage.Data.Params.AudioReceive::class.java,
                    InitSessionMessage.Data.Params.AudioSend::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: JSON with only type and audioSend leaves the mask at 0xfffffff7. With bits
            // 1 and 2 still set, videoReceive and audioReceive take their declared defaults, while
            // audioSend keeps the decoded value.
            return constructorRef.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                videoReceive,
                audioReceive,
                audioSend,
                mask0,
                null
            )
        }
    }

    /**
     * Throws rather than writing a JSON null for the whole object. Null media objects are passed
     * to the writer, whose serializeNulls setting decides whether their keys appear.
     */
    override fun toJson(writer: JsonWriter, value_: InitSessionMessage.Data.Params?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("videoReceive")
        nullableVideoReceiveAdapter.toJson(writer, value_.videoReceive)
        writer.name("audioReceive")
        nullableAudioReceiveAdapter.toJson(writer, value_.audioReceive)
        writer.name("audioSend")
        nullableAudioSendAdapter.toJson(writer, value_.audioSend)
        writer.endObject()
    }
}

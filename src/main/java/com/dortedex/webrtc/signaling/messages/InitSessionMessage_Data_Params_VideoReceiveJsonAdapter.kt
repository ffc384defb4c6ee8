/*
 * Converts the VideoReceive parameters of an init-session message between JSON objects and
 * instances using Moshi. fromJson reads keys in any order into local nullable holders and tracks
 * in a bit mask which optional keys appeared. It then either calls the constructor directly or
 * reflectively calls the Kotlin defaults constructor, so that absent keys take their declared
 * defaults. toJson writes all eight keys in a fixed order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InitSessionMessage_Data_Params_VideoReceiveJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InitSessionMessage.Data.Params.VideoReceive>() {
  /**
   * Each name's index is its branch number in fromJson's when, so reordering these strings
   * requires renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("width", "height",
      "framerate", "channel", "maxBitrateInKbps", "zGopMode", "zStrength", "rotation")

  /**
   * Used only for the required width and height keys.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

  /**
   * One adapter serves all six optional keys, which accept a JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "framerate")

  /**
   * Caches the synthetic defaults constructor after the first reflective lookup; being volatile, a
   * stored reference is visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<InitSessionMessage.Data.Params.VideoReceive>? = null

  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("InitSessionMessage.Data.Params.VideoReceive").append(')') }

  override fun fromJson(reader: JsonReader): InitSessionMessage.Data.Params.VideoReceive {
    var width: Int? = null
    var height: Int? = null
    var framerate: Int? = null
    var channel: Int? = null
    var maxBitrateInKbps: Int? = null
    var zGopMode: Int? = null
    var zStrength: Int? = null
    var rotation: Int? = null
    // Starts with all bits set, and each optional key clears its own bit (framerate bit 2 through
    // rotation bit 7). A bit still set tells the defaults constructor to use that parameter's
    // default; bits 0 and 1 are never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
        }
        1 -> {
          height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
              reader)
        }
        2 -> {
          framerate = nullableIntAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, so an explicit null replaces the
          // default with null.
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          channel = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
        4 -> {
          maxBitrateInKbps = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFEF.toInt()
        }
        5 -> {
          zGopMode = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFDF.toInt()
        }
        6 -> {
          zStrength = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFBF.toInt()
        }
        7 -> {
          rotation = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFF7F.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well keeps the reader positioned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFF03 has exactly bits 2 through 7 cleared, meaning all six optional keys were present.
    // For example, JSON with only width, height and framerate leaves mask0 at 0xFFFFFFFB, so the
    // reflective path runs and channel through rotation get their defaults.
    if (mask0 == 0xFFFFFF03.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return InitSessionMessage.Data.Params.VideoReceive(
          width = width ?: throw Util.missingProperty("width", "width", reader),
          height = height ?: throw Util.missingProperty("height", "height", reader),
          framerate = framerate,
          channel = channel,
          maxBitrateInKbps = maxBitrateInKbps,
          zGopMode = zGopMode,
          zStrength = zStrength,
          rotation = rotation)
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<InitSessionMessage.Data.Params.VideoReceive> =
        this.constructorRef ?:
        InitSessionMessage.Data.Params.VideoReceive::class.java.getDeclaredConstructor(
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaObjectType, Int::class.javaObjectType,
        Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
        Int::class.javaObjectType, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The trailing mask0 and null marker follow the Kotlin defaults-constructor convention; width
    // and height are still checked first and raise missingProperty if absent.
    return localConstructor.newInstance(
        width ?: throw Util.missingProperty("width", "width", reader),
        height ?: throw Util.missingProperty("height", "height", reader),
        framerate,
        channel,
        maxBitrateInKbps,
        zGopMode,
        zStrength,
        rotation,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: InitSessionMessage.Data.Params.VideoReceive?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written on each call, in the same order as options, with optional ones going
    // through the nullable adapter.
    writer.beginObject()
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.name("height")
    intAdapter.toJson(writer, value_.height)
    writer.name("framerate")
    nullableIntAdapter.toJson(writer, value_.framerate)
    writer.name("channel")
    nullableIntAdapter.toJson(writer, value_.channel)
    writer.name("maxBitrateInKbps")
    nullableIntAdapter.toJson(writer, value_.maxBitrateInKbps)
    writer.name("zGopMode")
    nullableIntAdapter.toJson(writer, value_.zGopMode)
    writer.name("zStrength")
    nullableIntAdapter.toJson(writer, value_.zStrength)
    writer.name("rotation")
    nullableIntAdapter.toJson(writer, value_.rotation)
    writer.endObject()
  }
}

/*
 * Converts ErrorMessage to and from JSON with Moshi. fromJson matches each key by its position in
 * options and records, in a bit mask, which parameters with defaults were given. It then calls
 * either the plain constructor or the synthetic defaults constructor, which it looks up once and
 * caches. toJson writes all four fields in a fixed order, including a null traceparent.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorMessage>() {

  /**
   * selectName returns an index into this list, so 0 is type, 1 is traceparent, 2 is code and 3 is
   * reason.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type",
      "traceparent",
      "code",
      "reason")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "traceparent")

  /**
   * Set on the first use of the defaults path and reused after that.
   */
  @Volatile
  private var constructorRef: Constructor<ErrorMessage>? = null

  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("ErrorMessage").append(')')
  }

  override fun fromJson(reader: JsonReader): ErrorMessage {
    reader.beginObject()
    var type: String? = null
    var traceparent: String? = null
    var code: String? = null
    var reason: String? = null
    // All bits start set, and a bit is cleared when its parameter is given: bit 0 is type and bit
    // 1 is traceparent.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // An explicit JSON null is accepted and still clears the bit, so it counts as present.
          traceparent = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // code and reason have no defaults, so the mask does not track them, and a missing one
        // fails only after the object ends.
        2 -> code = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("code", "code", reader)
        3 -> reason = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("reason", "reason", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, JSON with type but no traceparent leaves 0xfffffffe, which differs from
    // 0xfffffffc, so the reflective path applies the default.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults were present, call the constructor directly
      ErrorMessage(
          type = type as String,
          traceparent = traceparent,
          code = code ?: throw Util.missingProperty("code", "code", reader),
          reason = reason ?: throw Util.missingProperty("reason", "reason", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ErrorMessage::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which null slots to replace with defaults, and the trailing
      // null fills the marker parameter.
      localConstructor.newInstance(
          type,
          traceparent,
          code ?: throw Util.missingProperty("code", "code", reader),
          reason ?: throw Util.missingProperty("reason", "reason", reader),
          mask0,
          null
      )
    }
  }

  /**
   * A null value is rejected rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ErrorMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("traceparent")
    nullableStringAdapter.toJson(writer, value_.traceparent)
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("reason")
    stringAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }
}

/*
 * Converts SignalingMessageEvent to and from JSON with Moshi. Reading fills local variables from
 * the object's keys and hands the nested data object to the Data adapter that Moshi supplies. It
 * also records in a bitmask which defaulted parameters were seen, and that mask picks between the
 * ordinary constructor and Kotlin's synthetic defaults constructor. Writing emits every property
 * in a fixed order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SignalingMessageEventJsonAdapter(moshi: Moshi) : JsonAdapter<SignalingMessageEvent>() {
  /**
   * The key order fixes the indexes that selectName returns below, so reordering it means
   * renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "accessToken", "correlationId",
      "traceparent", "orgId", "targetId", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "accessToken")

  private val dataAdapter: JsonAdapter<SignalingMessageEvent.Data> =
      moshi.adapter(SignalingMessageEvent.Data::class.java, emptySet(), "data")

  /**
   * The synthetic constructor is looked up on the first call that needs it and reused afterwards;
   * it is volatile so other threads see the cached value.
   */
  @Volatile
  private var constructorRef: Constructor<SignalingMessageEvent>? = null

  /**
   * Capacity 43 is the exact length: 21 for the prefix, 21 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("SignalingMessageEvent").append(')') }

  override fun fromJson(reader: JsonReader): SignalingMessageEvent {
    var type: String? = "signaling"
    var accessToken: String? = null
    var correlationId: String? = null
    var traceparent: String? = null
    var orgId: String? = null
    var targetId: String? = null
    var data_: SignalingMessageEvent.Data? = null
    // All bits start set, and bit i is cleared when defaulted parameter i appears in the JSON:
    // here bits 0, 2 and 3 for type, correlationId and traceparent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        // No mask bit is cleared here, because accessToken has no default and an absent key simply
        // leaves it null.
        1 -> {
          accessToken = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          correlationId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          traceparent = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        // Required non-null fields clear no bit; a JSON null throws here, while a missing key
        // throws after the loop.
        4 -> orgId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("orgId", "orgId", reader)
        5 -> targetId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("targetId", "targetId", reader)
        6 -> data_ = dataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff2 is -1 with bits 0, 2 and 3 cleared (low nibble 0010), which means all three
    // defaulted fields were present and no defaults are needed. Bit 1 stays set because
    // accessToken never clears it.
    if (mask0 == 0xfffffff2.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return SignalingMessageEvent(
        type = type as String,
        accessToken = accessToken,
        correlationId = correlationId,
        traceparent = traceparent,
        orgId = orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
        targetId = targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SignalingMessageEvent> = this.constructorRef ?:
          SignalingMessageEvent::class.java.getDeclaredConstructor(String::class.java, 
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, SignalingMessageEvent.Data::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set bits in mask0 tell the synthetic constructor which parameters to replace with their
      // defaults; for example, a missing traceparent leaves bit 3 set. The trailing null fills the
      // marker parameter.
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

  override fun toJson(writer: JsonWriter, value_: SignalingMessageEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("accessToken")
    // Null values pass through nullableStringAdapter, and when the writer's serializeNulls is off,
    // Moshi drops the name along with the null.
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

/*
 * Converts the signaling response for an SDP answer between JSON and
 * SignalingMessageSetSDPAnswerResponse using Moshi. fromJson reads the object's names in any order
 * into local variables and keeps a bit mask of which defaulted properties arrived. It then builds
 * the object with the normal constructor, or with the cached reflective defaults constructor when
 * some of those properties are absent. toJson writes all seven properties back in a fixed order
 * and hands the nested data object to the Data adapter from the same Moshi instance.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SignalingMessageSetSDPAnswerResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SignalingMessageSetSDPAnswerResponse>() {
  /**
   * The position of each name here is the index that selectName returns, so the when branches in
   * fromJson must follow this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "accessToken",
      "correlationId", "traceparent", "orgId", "targetId", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "accessToken")

  private val dataAdapter: JsonAdapter<SignalingMessageSetSDPAnswerResponse.Data> =
      moshi.adapter(SignalingMessageSetSDPAnswerResponse.Data::class.java, emptySet(), "data")

  /**
   * Filled in after the first reflective lookup and volatile so other threads see the stored
   * value; a race only leads to a second lookup of the same constructor.
   */
  @Volatile
  private var constructorRef:
      Constructor<SignalingMessageSetSDPAnswerResponse>? = null

  /**
   * 58 is the exact length of the resulting string, so the builder never has to grow.
   */
  override fun toString(): String =
      buildString(58) {
          append("GeneratedJsonAdapter(").append("SignalingMessageSetSDPAnswerResponse").append(')') }

  override fun fromJson(reader: JsonReader): SignalingMessageSetSDPAnswerResponse {
    var type: String? = null
    var accessToken: String? = null
    var correlationId: String? = null
    var traceparent: String? = null
    var orgId: String? = null
    var targetId: String? = null
    var data: SignalingMessageSetSDPAnswerResponse.Data? = null
    // Starts with every bit set; reading type clears bit 0, correlationId clears bit 2 and
    // traceparent clears bit 3, while all other bits stay set.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A name that appears twice overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          accessToken = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          correlationId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          traceparent = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        // An explicit JSON null fails here at once with unexpectedNull, while an absent orgId,
        // targetId or data is only reported after the loop by missingProperty.
        4 -> orgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orgId", "orgId",
            reader)
        5 -> targetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targetId",
            "targetId", reader)
        6 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
      }
    }
    reader.endObject()
    // True only when type, correlationId and traceparent were all read: -1 with bits 0, 2 and 3
    // cleared is 0xfffffff2. The cast of type then holds because bit 0 is cleared only after a
    // non-null value was stored.
    if (mask == 0xfffffff2.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SignalingMessageSetSDPAnswerResponse(
          type = type as String,
          accessToken = accessToken,
          correlationId = correlationId,
          traceparent = traceparent,
          orgId = orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
          targetId = targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
          data = data ?: throw Util.missingProperty("data_", "data", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes default-primitives and
      // null-defaults for reference type params)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SignalingMessageSetSDPAnswerResponse> =
          this.constructorRef ?:
          SignalingMessageSetSDPAnswerResponse::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, SignalingMessageSetSDPAnswerResponse.Data::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
              it }
      // Example: with traceparent absent the mask stays 0xfffffffa with bit 3 set, so the
      // constructor uses the declared default for that argument; required properties are still
      // checked before the call.
      return localConstructor.newInstance(
          type,
          accessToken,
          correlationId,
          traceparent,
          orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
          targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
          data ?: throw Util.missingProperty("data_", "data", reader),
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SignalingMessageSetSDPAnswerResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("accessToken")
    // Nullable properties go through nullableStringAdapter, which writes a JSON null for them;
    // whether that name and null pair is kept depends on the writer's serializeNulls setting.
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

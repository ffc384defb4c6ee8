/*
 * Reads and writes SignalingMessageSetSDPOfferRequest as JSON by walking the object's keys
 * directly. fromJson gathers each known key into a local and records in a bitmask which parameters
 * that have defaults were present. It then calls either the primary constructor or a reflective
 * default-arguments constructor, so Kotlin defaults apply to keys that are absent. toJson emits
 * all seven keys in a fixed order. The nested Data object is handled by an adapter obtained from
 * Moshi.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SignalingMessageSetSDPOfferRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SignalingMessageSetSDPOfferRequest>() {
  /**
   * The key order here fixes the indexes that selectName returns, so the when branches in fromJson
   * depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "accessToken",
      "correlationId", "traceparent", "orgId", "targetId", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "accessToken")

  private val dataAdapter: JsonAdapter<SignalingMessageSetSDPOfferRequest.Data> =
      moshi.adapter(SignalingMessageSetSDPOfferRequest.Data::class.java, emptySet(), "data")

  /**
   * Caches the defaults constructor; concurrent callers may each look it up, which only repeats
   * the same work.
   */
  @Volatile
  private var constructorRef: Constructor<SignalingMessageSetSDPOfferRequest>? = null

  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("SignalingMessageSetSDPOfferRequest").append(')') }

  override fun fromJson(reader: JsonReader): SignalingMessageSetSDPOfferRequest {
    var type: String? = null
    var accessToken: String? = null
    var correlationId: String? = null
    var traceparent: String? = null
    var orgId: String? = null
    var targetId: String? = null
    var data_: SignalingMessageSetSDPOfferRequest.Data? = null
    // Each set bit means "use the default" for that constructor parameter: bit 0 is type, bit 2 is
    // correlationId and bit 3 is traceparent. accessToken has no default, so it never touches the
    // mask.
    var mask0 = -1
    reader.beginObject()
    // If a key is repeated, the later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> accessToken = nullableStringAdapter.fromJson(reader)
        2 -> {
          correlationId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          traceparent = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> orgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orgId", "orgId",
            reader)
        5 -> targetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targetId",
            "targetId", reader)
        6 -> data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bits 0, 2 and 3 cleared is -14, which means all three keys with defaults were
    // present. No defaults are needed, and type is known to be non-null.
    if (mask0 == -14) {
      return SignalingMessageSetSDPOfferRequest(
        type = type as String,
        accessToken = accessToken,
        correlationId = correlationId,
        traceparent = traceparent,
        orgId = orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
        targetId = targetId ?: throw Util.missingProperty("targetId", "targetId", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
      )
    }
    // Example: if traceparent is the only key present among those with defaults, mask0 is -9, so
    // the defaults constructor sets type to "signaling" and correlationId to null.
    val localConstructor: Constructor<SignalingMessageSetSDPOfferRequest> =
        this.constructorRef ?:
        SignalingMessageSetSDPOfferRequest::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, SignalingMessageSetSDPOfferRequest.Data::class.java, Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The Int mask and the trailing null fill the extra parameters of Kotlin's default-arguments
    // constructor; required keys still throw if they are missing.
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

  /**
   * Writes every key, passing null optional values to the nullable adapter; a null message throws
   * instead.
   */
  override fun toJson(writer: JsonWriter, value_: SignalingMessageSetSDPOfferRequest?) {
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

/*
 * Converts the Data object nested inside the SDP answer response between JSON and
 * SignalingMessageSetSDPAnswerResponse.Data. fromJson collects the seven names in any order and
 * records in a bit mask which defaulted properties were read. It then calls either the plain
 * constructor or the cached reflective defaults constructor. The inner data value goes to a Data
 * adapter and error goes to a nullable GeneralMessageDataError adapter; toJson emits all seven
 * names in a fixed order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SignalingMessageSetSDPAnswerResponse_DataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SignalingMessageSetSDPAnswerResponse.Data>() {
  /**
   * Indices 0 to 6 of these names select the when branches in fromJson, so changing the order on
   * one side means changing it on the other.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apiVersion", "method", "type",
      "sessionId", "id", "data", "error")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiVersion")

  /**
   * Has the same name as the outer adapter's field, but it handles the inner Data value, not
   * Data itself.
   */
  private val dataAdapter: JsonAdapter<SignalingMessageSetSDPAnswerResponse.Data.Data> =
      moshi.adapter(SignalingMessageSetSDPAnswerResponse.Data.Data::class.java, emptySet(), "data")

  private val nullableGeneralMessageDataErrorAdapter: JsonAdapter<GeneralMessageDataError?> =
      moshi.adapter(GeneralMessageDataError::class.java, emptySet(), "error")

  /**
   * Filled in on the first reflective construction and reused afterwards; volatile so every thread
   * sees the cached constructor.
   */
  @Volatile
  private var constructorRef:
      Constructor<SignalingMessageSetSDPAnswerResponse.Data>? = null

  /**
   * 63 matches the output length exactly.
   */
  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("SignalingMessageSetSDPAnswerResponse.Data").append(')') }

  override fun fromJson(reader: JsonReader): SignalingMessageSetSDPAnswerResponse.Data {
    var apiVersion: String? = null
    var method: String? = null
    var type: String? = null
    var sessionId: String? = null
    var id: String? = null
    var data: SignalingMessageSetSDPAnswerResponse.Data.Data? = null
    var error: GeneralMessageDataError? = null
    // Reading apiVersion, method, type and error clears bits 0, 1, 2 and 6; sessionId, id and data
    // have no bit and are checked after the loop instead.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          apiVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiVersion",
              "apiVersion", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method", "method",
              reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        // sessionId, id and data reject an explicit JSON null right away, and missingProperty
        // catches their absence after the loop.
        3 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "sessionId", reader)
        4 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        5 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
        6 -> {
          // A JSON null for error is accepted and still clears bit 6, so an explicit null counts
          // as present and is not replaced by the default.
          error = nullableGeneralMessageDataErrorAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffb8 is -1 with bits 0, 1, 2 and 6 cleared, so all four defaulted properties appeared.
    // The casts hold because those bits are cleared only after non-null strings were stored.
    if (mask == 0xffffffb8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SignalingMessageSetSDPAnswerResponse.Data(
          apiVersion = apiVersion as String,
          method = method as String,
          type = type as String,
          sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
          id = id ?: throw Util.missingProperty("id", "id", reader),
          data = data ?: throw Util.missingProperty("data_", "data", reader),
          error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes default-primitives and
      // null-defaults for reference type params)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SignalingMessageSetSDPAnswerResponse.Data> =
          this.constructorRef ?:
          SignalingMessageSetSDPAnswerResponse.Data::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, SignalingMessageSetSDPAnswerResponse.Data.Data::class.java,
              GeneralMessageDataError::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: a message without error leaves the mask at 0xfffffff8 with bit 6 set, so error
      // takes its declared default while apiVersion, method and type are passed as read.
      return localConstructor.newInstance(
          apiVersion,
          method,
          type,
          sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
          id ?: throw Util.missingProperty("id", "id", reader),
          data ?: throw Util.missingProperty("data_", "data", reader),
          error,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SignalingMessageSetSDPAnswerResponse.Data?) {
    // A null value is refused instead of written; wrapping this adapter with nullSafe() is what
    // produces JSON null output.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apiVersion")
    stringAdapter.toJson(writer, value_.apiVersion)
    writer.name("method")
    stringAdapter.toJson(writer, value_.method)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("sessionId")
    stringAdapter.toJson(writer, value_.sessionId)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    // error is always named and written, as JSON null when absent, through the nullable adapter;
    // the writer's serializeNulls setting decides whether that null pair is kept.
    writer.name("error")
    nullableGeneralMessageDataErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}

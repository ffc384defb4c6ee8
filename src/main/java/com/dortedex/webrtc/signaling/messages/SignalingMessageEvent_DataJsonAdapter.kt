/*
 * Converts SignalingMessageEvent.Data to and from JSON with Moshi, following the same scheme as
 * the envelope adapter. Keys are matched by index, defaulted fields clear mask bits as they are
 * read, and the final mask decides whether the plain or the synthetic defaults constructor builds
 * the object. Only sessionId is mandatory.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SignalingMessageEvent_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<SignalingMessageEvent.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("apiVersion", "method", "type",
      "sessionId", "error")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiVersion")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "method")

  /**
   * Delegates the nested error object to whatever adapter Moshi supplies for
   * GeneralMessageDataError.
   */
  private val nullableGeneralMessageDataErrorAdapter: JsonAdapter<GeneralMessageDataError?> =
      moshi.adapter(GeneralMessageDataError::class.java, emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<SignalingMessageEvent.Data>? = null

  /**
   * Capacity 48 is 21 for the prefix, 26 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("SignalingMessageEvent.Data").append(')') }

  override fun fromJson(reader: JsonReader): SignalingMessageEvent.Data {
    var apiVersion: String? = "1.0"
    var method: String? = null
    var type: String? = "response"
    var sessionId: String? = null
    var error: GeneralMessageDataError? = null
    // Bits 0, 1, 2 and 4 track apiVersion, method, type and error; sessionId sits at position 3,
    // has no default, and never has its bit cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          apiVersion = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("apiVersion", "apiVersion", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          // An explicit JSON null is accepted and still clears bit 1, so null is passed as given
          // rather than through the default.
          method = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          type = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        // sessionId must be a non-null string: a JSON null fails here, and an absent key fails
        // after endObject.
        3 -> sessionId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("sessionId", "sessionId", reader)
        4 -> {
          error = nullableGeneralMessageDataErrorAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe8 is -1 with bits 0, 1, 2 and 4 cleared (low byte 1110 1000), so this branch is
    // reached only when every defaulted key was present.
    if (mask0 == 0xffffffe8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return SignalingMessageEvent.Data(
        apiVersion = apiVersion as String,
        method = method,
        type = type as String,
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SignalingMessageEvent.Data> = this.constructorRef ?:
          SignalingMessageEvent.Data::class.java.getDeclaredConstructor(String::class.java, 
          String::class.java, String::class.java, String::class.java,
          GeneralMessageDataError::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For example, JSON holding only sessionId leaves mask0 at -1, so apiVersion becomes "1.0",
      // type becomes "response", and method and error are null.
      return localConstructor.newInstance(
          apiVersion,
          method,
          type,
          sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
          error,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SignalingMessageEvent.Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apiVersion")
    stringAdapter.toJson(writer, value_.apiVersion)
    writer.name("method")
    nullableStringAdapter.toJson(writer, value_.method)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("sessionId")
    stringAdapter.toJson(writer, value_.sessionId)
    // error is written through its nullable adapter, so a null error follows the writer's
    // serializeNulls rule.
    writer.name("error")
    nullableGeneralMessageDataErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}

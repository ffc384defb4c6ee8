/*
 * Converts SignalingMessageSetSDPAnswerRequest.Data to and from a JSON object with Moshi. fromJson
 * matches keys against a fixed options list and reads each value through the string, params or
 * error adapter. It also keeps a bit mask of which defaultable fields appeared. That mask decides
 * between calling the constructor directly and reflectively calling the synthetic defaults
 * constructor, whose lookup is cached in constructorRef. toJson writes all six fields in a fixed
 * order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [SignalingMessageSetSDPAnswerRequest.Data].
 */
internal class SignalingMessageSetSDPAnswerRequest_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<SignalingMessageSetSDPAnswerRequest.Data>() {
  /**
   * Option indexes 0 to 5 follow this key order, and the when branches in fromJson rely on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apiVersion", "method", "type",
      "sessionId", "params", "error")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiVersion")

  private val paramsAdapter: JsonAdapter<SignalingMessageSetSDPAnswerRequest.Data.Params> =
      moshi.adapter(SignalingMessageSetSDPAnswerRequest.Data.Params::class.java, emptySet(),
      "params")

  private val nullableGeneralMessageDataErrorAdapter:
      JsonAdapter<GeneralMessageDataError?> = moshi.adapter(GeneralMessageDataError::class.java,
      emptySet(), "error")

  /**
   * Holds the result of the first reflective lookup. Volatile makes the stored value visible to
   * other threads, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SignalingMessageSetSDPAnswerRequest.Data>? = null

  override fun toString(): String =
      buildString(62) {
        append("GeneratedJsonAdapter(").append("SignalingMessageSetSDPAnswerRequest.Data")
            .append(')')
      }

  override fun fromJson(reader: JsonReader): SignalingMessageSetSDPAnswerRequest.Data {
    var apiVersion: String? = null
    var method: String? = null
    var type: String? = null
    var sessionId: String? = null
    var params: SignalingMessageSetSDPAnswerRequest.Data.Params? = null
    var error: GeneralMessageDataError? = null
    // Starts with every bit set. Reading a defaultable field clears its bit (apiVersion 0x01,
    // method 0x02, type 0x04, error 0x20), so a bit that is still set tells the constructor to
    // apply that field's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          apiVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiVersion",
              "apiVersion", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method",
              "method", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        // sessionId and params have no mask bit. If either is absent, missingProperty is thrown
        // after the object is read.
        3 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "sessionId", reader)
        4 -> params = paramsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params",
            "params", reader)
        // error may be JSON null, so a null value is not rejected here. An explicit null still
        // clears bit 0x20 and overrides the default.
        5 -> {
          error = nullableGeneralMessageDataErrorAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffd8 is all bits with 0x27 cleared, meaning all four defaultable keys were present.
    // For example, input without "error" leaves mask0 at 0xfffffff8, fails this test and takes the
    // reflective path.
    if (mask0 == 0xffffffd8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SignalingMessageSetSDPAnswerRequest.Data(
          apiVersion = apiVersion!!,
          method = method!!,
          type = type!!,
          sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
              reader),
          params = params ?: throw Util.missingProperty("params", "params", reader),
          error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SignalingMessageSetSDPAnswerRequest.Data> =
          this.constructorRef ?: SignalingMessageSetSDPAnswerRequest.Data::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          SignalingMessageSetSDPAnswerRequest.Data.Params::class.java,
          GeneralMessageDataError::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The order matches the looked-up signature: six fields, then the mask, then null for the
      // marker parameter.
      val constructorArgs = arrayOfNulls<Any>(8).apply {
        this[0] = apiVersion
        this[1] = method
        this[2] = type
        this[3] = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader)
        this[4] = params ?: throw Util.missingProperty("params", "params", reader)
        this[5] = error
        this[6] = mask0
        this[7] = null
      }
      return localConstructor.newInstance(*constructorArgs)
    }
  }

  /**
   * A null value throws, so callers must wrap the adapter with nullSafe() to write nullable
   * values.
   */
  override fun toJson(writer: JsonWriter, value_: SignalingMessageSetSDPAnswerRequest.Data?) {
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
    writer.name("params")
    paramsAdapter.toJson(writer, value_.params)
    writer.name("error")
    nullableGeneralMessageDataErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}

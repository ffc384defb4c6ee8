/*
 * Supplies Moshi with a single adapter for the Message type that chooses a concrete message
 * adapter from routing fields in the JSON. Reading is two-phase: fromJson(reader) scans a peeked
 * copy for the top-level "type" and the nested "data.type" and "data.method". It then hands the
 * untouched reader to the four-argument fromJson, whose delegate consumes the whole object.
 * Writing dispatches on the runtime subtype instead. Any combination of routing values that the
 * table does not know throws, and the exception is logged and rethrown to the caller.
 */
package com.dortedex.webrtc.signaling.messages

import com.dortedex.lib.log.AxisLog
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.rawType
import java.lang.reflect.Type

class MessageJsonAdapterFactory : JsonAdapter.Factory {

    companion object {
        private const val TAG = "WebRTC - MessageJsonAdapterFactory"
    }

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<Message>? {
        // Matches only the exact Message class, so a request for a concrete subtype's adapter
        // falls through to Moshi's other factories; the annotations are not consulted.
        if (type.rawType == Message::class.java) {
            return MessageJsonAdapter(
                ErrorMessageJsonAdapter(moshi),
                InitSessionMessageJsonAdapter(moshi),
                SignalingMessageInitSessionResponseJsonAdapter(moshi),
                SignalingMessageSetSDPOfferRequestJsonAdapter(moshi),
                SignalingMessageSetSDPAnswerRequestJsonAdapter(moshi),
                SignalingMessageSetSDPAnswerResponseJsonAdapter(moshi),
                SignalingMessageAddIceCandidateRequestJsonAdapter(moshi),
                SignalingMessageAddIceCandidateResponseJsonAdapter(moshi),
                SignalingMessageEventJsonAdapter(moshi),
            )
        } else {
            // Returning null tells Moshi that this factory does not handle the type, so it moves
            // on to the next factory.
            return null
        }
    }

    /**
     * Holds one adapter per concrete message class; reading and writing both only delegate to
     * these.
     */
    internal class MessageJsonAdapter(
        val errorMessageJsonAdapter: ErrorMessageJsonAdapter,
        val initSessionMessageJsonAdapter: InitSessionMessageJsonAdapter,
        val signalingMessageInitSessionResponseJsonAdapter: SignalingMessageInitSessionResponseJsonAdapter,
        val signalingMessageSetSDPOfferRequestJsonAdapter: SignalingMessageSetSDPOfferRequestJsonAdapter,
        val signalingMessageSetSDPAnswerRequestJsonAdapter: SignalingMessageSetSDPAnswerRequestJsonAdapter,
        val signalingMessageSetSDPAnswerResponseJsonAdapter: SignalingMessageSetSDPAnswerResponseJsonAdapter,
        val signalingMessageAddIceCandidateRequestJsonAdapter: SignalingMessageAddIceCandidateRequestJsonAdapter,
        val signalingMessageAddIceCandidateResponseJsonAdapter: SignalingMessageAddIceCandidateResponseJsonAdapter,
        val signalingMessageEventJsonAdapter: SignalingMessageEventJsonAdapter,
    ) : JsonAdapter<Message>() {

        /**
         * Routing table: for example, type "signaling" with data type "response" and method
         * "setSdpAnswer" selects the SetSDPAnswer response adapter. For "error", "initSession" and
         * signaling "event", the fields below that level are ignored. The reader must still sit at
         * the start of the object, because the chosen adapter reads all of it.
         */
        fun fromJson(reader: JsonReader, type: String?, dataType: String?, dataMethod: String?): Message? {
            return when (type) {
                "error" -> {
                    errorMessageJsonAdapter.fromJson(reader)
                }

                "initSession" -> {
                    initSessionMessageJsonAdapter.fromJson(reader)
                }

                "signaling" -> {
                    when (dataType) {
                        "request" -> {
                            when (dataMethod) {
                                "setSdpOffer" -> {
                                    signalingMessageSetSDPOfferRequestJsonAdapter.fromJson(reader)
                                }

                                "setSdpAnswer" -> {
                                    signalingMessageSetSDPAnswerRequestJsonAdapter.fromJson(reader)
                                }

                                "addIceCandidate" -> {
                                    signalingMessageAddIceCandidateRequestJsonAdapter.fromJson(reader)
                                }

                                else -> {
                                    throw RuntimeException("No adapter for $type, $dataMethod, $dataType")
                                }
                            }
                        }

                        "response" -> {
                            when (dataMethod) {
                                "initSession" -> {
                                    signalingMessageInitSessionResponseJsonAdapter.fromJson(reader)
                                }

                                "setSdpAnswer" -> {
                                    signalingMessageSetSDPAnswerResponseJsonAdapter.fromJson(reader)
                                }

                                "addIceCandidate" -> {
                                    signalingMessageAddIceCandidateResponseJsonAdapter.fromJson(reader)
                                }

                                else -> {
                                    throw RuntimeException("No adapter for $type, $dataMethod, $dataType")
                                }
                            }
                        }

                        "event" -> {
                            signalingMessageEventJsonAdapter.fromJson(reader)
                        }

                        else -> {
                            throw RuntimeException("No adapter for $type, $dataMethod, $dataType")
                        }
                    }
                }

                else -> {
                    // This branch also covers a missing top-level "type", which arrives here as
                    // null.
                    throw RuntimeException("No adapter for $type, $dataMethod, $dataType")
                }
            }
        }

        override fun fromJson(reader: JsonReader): Message? {
            try {
                var dataType: String? = null
                var dataMethod: String? = null
                var type: String? = null

                // Read the routing fields from a peeked copy so the original reader stays unconsumed
                val peekReader = reader.peekJson()
                // The input must be a JSON object; any other top-level value makes beginObject
                // throw.
                peekReader.beginObject()
                while (peekReader.hasNext()) {
                    when (peekReader.nextName()) {
                        "type" -> {
                            // If a key repeats, the last value read wins, because each assignment
                            // overwrites the previous one.
                            type = peekReader.nextString()
                        }
                        "data" -> {
                            // "data" must be an object, so a null or scalar "data" throws here
                            // instead of being routed.
                            peekReader.beginObject()
                            while (peekReader.hasNext()) {
                                when (peekReader.nextName()) {
                                    "type" -> {
                                        dataType = peekReader.nextString()
                                    }
                                    "method" -> {
                                        dataMethod = peekReader.nextString()
                                    }
                                    else -> {
                                        peekReader.skipValue()
                                    }
                                }
                            }
                            peekReader.endObject()
                        }
                        else -> {
                            // Other envelope keys, such as the access token and ids, are skipped
                            // here and read later by the delegate from the real reader.
                            peekReader.skipValue()
                        }
                    }
                }

                // Passes the original reader, not peekReader, so the delegate starts from the
                // opening brace. Absent routing fields stay null and end in the routing table's
                // throwing branches.
                return fromJson(reader, type, dataType, dataMethod)

            } catch (e: Exception) {
                AxisLog.e(TAG, "Failed to parse", e)
                // Rethrows the same exception after logging, so callers still see the parse
                // failure.
                throw e
            }
        }

        /**
         * Only the three message kinds this side sends are serialized; the order of the checks
         * does not matter because the classes are distinct.
         */
        override fun toJson(writer: JsonWriter, value: Message?) {
            when (value) {
                is InitSessionMessage -> {
                    initSessionMessageJsonAdapter.toJson(writer, value)
                }
                is SignalingMessageSetSDPAnswerRequest -> {
                    signalingMessageSetSDPAnswerRequestJsonAdapter.toJson(writer, value)
                }
                is SignalingMessageAddIceCandidateRequest -> {
                    signalingMessageAddIceCandidateRequestJsonAdapter.toJson(writer, value)
                }
                else -> {
                    // Any other value, including null, writes nothing to the writer and only emits
                    // a debug log line.
                    AxisLog.d(TAG, "toJson for $value not yet implemented")
                }
            }
        }

    }


}

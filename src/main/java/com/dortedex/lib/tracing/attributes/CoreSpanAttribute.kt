/*
 * Defines a closed hierarchy of span attributes whose keys are built by nesting. Each sealed level
 * puts its own segment and a dot in front of the key handed up by its child. Each leaf data class
 * fixes the last segment and wraps its payload in a typed value. For example,
 * Device.Network.Metered(true) passes "metered" to Network, which makes "network.metered", which
 * Device turns into "device.network.metered", carrying a BooleanAttribute. Because every level is
 * sealed, the full set of keys is fixed within this file, so a when over CoreSpanAttribute can be
 * exhaustive.
 */
package com.dortedex.lib.tracing.attributes

/**
 * CoreSpanAttribute defines all the pre-defined span attributes that may be used as-is. The
 * following types of CoreSpanAttributes are available:
 *
 * - Android attributes
 * - Device attributes
 * - Exception attributes
 * - Http attributes
 * - Service attributes
 * - User attributes
 */
sealed class CoreSpanAttribute(key: String) : SpanAttribute(key) {
    /**
     * Key segments shared by the nested levels; changing one renames every key built beneath that
     * level.
     */
    companion object {
        private const val ANDROID_KEY = "android"
        private const val DEVICE_KEY = "device"
        private const val EXCEPTION_KEY = "exception"
        private const val HTTP_KEY = "http"
        private const val NETWORK_KEY = "network"
        private const val REQUEST_KEY = "request"
        private const val RESPONSE_KEY = "response"
        private const val SERVICE_KEY = "service"
        private const val USER_KEY = "user"
    }

    sealed class Android(key: String) : CoreSpanAttribute("$ANDROID_KEY.$key") {
        /**
         * The version code of the Android operating system.
         */
        data class Version(val version: Int) : Android("version") {
            /**
             * The Int is widened to Long because the value type is LongAttribute; a version of 34,
             * for example, is stored as 34L under "android.version".
             */
            override val value: LongAttribute = LongAttribute(version.toLong())
        }

        /**
         * The lifecycle state.
         */
        data class LifeCycleState(val state: String) : Android("lifecyclestate") {
            override val value: StringAttribute = StringAttribute(state)
        }
    }

    sealed class Device(key: String) : CoreSpanAttribute("$DEVICE_KEY.$key") {
        /**
         * The manufacturer of the device.
         */
        data class Manufacturer(val manufacturer: String) : Device("manufacturer") {
            override val value: StringAttribute = StringAttribute(manufacturer)
        }

        /**
         * The model of the device.
         */
        data class Model(val model: String) : Device("model") {
            override val value: StringAttribute = StringAttribute(model)
        }

        /**
         * Network extends Device rather than CoreSpanAttribute, so its keys carry both prefixes,
         * such as "device.network.interface".
         */
        sealed class Network(key: String) : Device("$NETWORK_KEY.$key") {
            /**
             * The active network interface used by the device.
             */
            data class Interface(val interfaceType: String) : Network("interface") {
                override val value: StringAttribute = StringAttribute(interfaceType)
            }

            /**
             * Whether the network is metered.
             */
            data class Metered(val isMetered: Boolean) : Network("metered") {
                override val value: BooleanAttribute = BooleanAttribute(isMetered)
            }

            /**
             * Whether the network is constrained.
             */
            data class Constrained(val constrained: Boolean) : Network("constrained") {
                override val value: BooleanAttribute = BooleanAttribute(constrained)
            }
        }

    }

    /**
     * Messages and stack traces are both carried as plain strings, under "exception.message" and
     * "exception.stacktrace".
     */
    sealed class Exception(key: String) : CoreSpanAttribute("$EXCEPTION_KEY.$key") {
        /**
         * A human-readable message or description of the exception.
         */
        data class Message(val message: String) : Exception("message") {
            override val value: StringAttribute = StringAttribute(message)
        }

        /**
         * A string containing the stack trace of the exception.
         */
        data class StackTrace(val stackTrace: String) : Exception("stacktrace") {
            override val value: StringAttribute = StringAttribute(stackTrace)
        }
    }

    sealed class Http(key: String) : CoreSpanAttribute("$HTTP_KEY.$key") {
        /**
         * Request and Response add a second segment under "http", giving keys such as
         * "http.request.method" and "http.response.status_code".
         */
        sealed class Request(key: String) : Http("$REQUEST_KEY.$key") {
            /**
             * The request method used for making the current request.
             */
            data class Method(val method: String) : Request("method") {
                override val value: StringAttribute = StringAttribute(method)
            }
        }

        sealed class Response(key: String) : Http("$RESPONSE_KEY.$key") {
            /**
             * The status code for the response.
             */
            data class StatusCode(val statusCode: Int) : Response("status_code") {
                /**
                 * Status codes are widened to Long in the same way as the Android version, so 404
                 * is stored as 404L.
                 */
                override val value: LongAttribute = LongAttribute(statusCode.toLong())
            }
        }
    }

    sealed class Service(key: String) : CoreSpanAttribute("$SERVICE_KEY.$key") {
        /**
         * The current version of the service.
         */
        data class Version(val version: String) : Service("version") {
            override val value: StringAttribute = StringAttribute(version)
        }
    }

    sealed class User(key: String) : CoreSpanAttribute("$USER_KEY.$key") {
        /**
         * The relation of the user.
         */
        data class Relation(val state: String) : User("relation") {
            /**
             * The key is "user.relation" even though the constructor parameter is called state.
             */
            override val value: StringAttribute = StringAttribute(state)
        }
    }
}

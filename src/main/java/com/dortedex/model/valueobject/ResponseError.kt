/*
 * Models API failures as a sealed set of error kinds: parse failures, HTTP status errors,
 * developer messages and other raw messages. The companion's from turns an error string into one
 * of these kinds by matching known HTTP codes and names. HttpError.from maps a numeric status code
 * instead. Errors order themselves through compareTo, and telemetryMessage gives a loggable text
 * for each kind.
 */
package com.dortedex.model.valueobject

/**
 * This is a domain representation of the possible errors returned by the API
 */
sealed interface ResponseError : Comparable<ResponseError> {

    /**
     * Parse.Other and Other report fixed text and leave out their throwable and raw message, while
     * the other kinds use their toString.
     */
    fun telemetryMessage(): String = when (this) {
        is DeveloperMessage, is HttpError -> this.toString()
        is Parse.Property -> this.toString()
        is Parse.Other -> PARSE_TELEMETRY_MESSAGE
        is Other -> OTHER_TELEMETRY_MESSAGE
    }

    /**
     * Ranks the kinds with DeveloperMessage lowest, then Parse, then BadRequest, then the other
     * HTTP errors, with Other highest. For example, Parse compared with NotFound gives -1.
     */
    override fun compareTo(other: ResponseError): Int {
        return when (this) {
            is DeveloperMessage -> if (other is DeveloperMessage) 0 else -1
            is Parse -> {
                when (other) {
                    is DeveloperMessage -> 1
                    is Parse -> 0
                    is HttpError -> -1
                    is Other -> -1
                }
            }
            is BadRequest -> {
                when (other) {
                    is DeveloperMessage -> 1
                    is Parse -> 1
                    is BadRequest -> 0
                    is HttpError -> -1
                    is Other -> -1
                }
            }
            is Other -> {
                when (other) {
                    is Other -> 0
                    else -> 1
                }
            }
            is HttpError -> {
                when (other) {
                    is Other -> -1
                    is BadRequest -> 1
                    is HttpError -> 0
                    else -> 1
                }
            }
        }
    }

    sealed interface Parse: ResponseError {
        /**
         * The property name is private and shows only through toString.
         */
        class Property(private val propertyName: String): Parse {
            override fun toString(): String = "ResponseError.Parse.Property($propertyName)"
        }
        data class Other(val throwable: Throwable? = null): Parse
    }

    sealed class HttpError(val code: Int, val name: String): ResponseError {
        override fun toString(): String = "$code: $name"

        companion object {
            /**
             * Unknown codes fall back to OtherHttpError; for example, 418 gives one whose toString
             * is "418: 418".
             */
            fun from(code: Int): HttpError = knownHttpErrors.firstOrNull { it.code == code } ?: OtherHttpError(code)
        }
    }

    data class DeveloperMessage(val message: String): ResponseError {
        override fun toString(): String = "ResponseError.DeveloperMessage($message)"
    }

    class Other(val rawMessage: String): ResponseError {
        override fun toString(): String = "ResponseError.Other($rawMessage)"
    }

    /**
     * Uses the code's digits as its name.
     */
    class OtherHttpError(code: Int): HttpError(code, "$code")

    object BadRequest: HttpError(400, "Bad request")
    object Unauthorized: HttpError(401, "Unauthorized")
    object PaymentRequired: HttpError(402, "Payment Required")
    object Forbidden: HttpError(403, "Forbidden")
    object NotFound: HttpError(404, "Not Found")
    object MethodNotAllowed: HttpError(405, "Method Not Allowed")
    object NotAcceptable: HttpError(406, "Not Acceptable")
    object ProxyAuthenticationRequired: HttpError(407, "Proxy Authentication Required")
    object Conflict: HttpError(409, "Conflict")
    object PreconditionFailed: HttpError(412, "Precondition Failed")
    object InternalServerError: HttpError(500, "Internal Server Error")
    object NotImplemented: HttpError(501, "Not Implemented")
    object BadGateway: HttpError(502, "Bad Gateway")
    object ServiceUnavailable: HttpError(503, "Service Unavailable")

    companion object {
        private const val PARSE_TELEMETRY_MESSAGE = "Could not parse the response"
        private const val OTHER_TELEMETRY_MESSAGE = "Other"

        /**
         * List order decides which entry firstOrNull returns when several entries match.
         */
        private val knownHttpErrors: List<HttpError> = listOf(
            BadRequest,
            Unauthorized,
            PaymentRequired,
            Forbidden,
            NotFound,
            MethodNotAllowed,
            NotAcceptable,
            ProxyAuthenticationRequired,
            Conflict,
            PreconditionFailed,
            InternalServerError,
            NotImplemented,
            BadGateway,
            ServiceUnavailable,
        )

        /**
         * Null input yields a DeveloperMessage rather than Other.
         */
        fun from(errorString: String?): ResponseError {
            if (errorString == null) {
                return DeveloperMessage(message = "No error available")
            }
            // The checks run in order: code as a prefix, then name as a prefix, then code anywhere
            // in the text. For example, "404 Not Found" gives NotFound, "Forbidden here" gives
            // Forbidden, "Error 503" gives ServiceUnavailable, and "timeout" gives Other.
            val hasCode by lazy { knownHttpErrors.firstOrNull { errorString.startsWith("${it.code}") } }
            val hasName by lazy { knownHttpErrors.firstOrNull { errorString.startsWith(it.name) } }
            val hasKnownCode by lazy { knownHttpErrors.firstOrNull { errorString.contains("${it.code}") } }

            // The lazy delegates and the elvis chain mean each later search runs only if the
            // earlier ones found nothing.
            return hasCode ?: hasName ?: hasKnownCode ?: Other(rawMessage = errorString)
        }

    }
}

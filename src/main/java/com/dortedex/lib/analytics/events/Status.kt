package com.dortedex.lib.analytics.events

/**
 * The outcome reported with an event: success, or an error with its reason.
 */
class Status private constructor(val isSuccess: Boolean, val errorMessage: String?) {
    companion object {
        @JvmStatic
        fun success() = Status(true, null)

        @JvmStatic
        fun error(message: String) = Status(false, message)
    }
}

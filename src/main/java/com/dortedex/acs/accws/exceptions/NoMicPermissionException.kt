/*
 * Public exception type carrying only an optional message, with no extra fields.
 */
package com.dortedex.acs.accws.exceptions

class NoMicPermissionException(message: String?) : Exception(message)

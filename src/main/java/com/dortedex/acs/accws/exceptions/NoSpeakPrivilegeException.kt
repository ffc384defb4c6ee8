/*
 * Logged as no_speak_permission in call analytics for remote-initiated calls.
 */
package com.dortedex.acs.accws.exceptions

class NoSpeakPrivilegeException(message: String?) : Exception(message)

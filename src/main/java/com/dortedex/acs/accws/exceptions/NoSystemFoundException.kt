/*
 * Logged as no_system_found in call analytics for remote-initiated calls.
 */
package com.dortedex.acs.accws.exceptions

internal class NoSystemFoundException(message: String?) : Exception(message)

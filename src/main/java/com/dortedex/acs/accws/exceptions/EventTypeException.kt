/*
 * Exception type that carries only an optional message and nothing else.
 */
package com.dortedex.acs.accws.exceptions

internal class EventTypeException(message: String?) : Exception(message)

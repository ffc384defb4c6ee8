/*
 * Logged as no_remote_access_system in call analytics for remote-initiated calls.
 */
package com.dortedex.acs.accws.exceptions

internal class NoRemoteAccessException(message: String?) : Exception(message)

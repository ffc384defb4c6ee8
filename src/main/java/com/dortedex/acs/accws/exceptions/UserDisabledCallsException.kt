/*
 * Thrown for a remote-initiated call when the user has turned door station calls off.
 */
package com.dortedex.acs.accws.exceptions

class UserDisabledCallsException(message: String?) : Exception(message)

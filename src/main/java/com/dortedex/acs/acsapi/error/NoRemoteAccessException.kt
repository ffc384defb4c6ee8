/*
 * A message-only exception, with no cause and no ACS base type.
 */
package com.dortedex.acs.acsapi.error

class NoRemoteAccessException(message: String) : Exception(message)

/*
 * A message-only exception, independent of the AcsException wrapper hierarchy.
 */
package com.dortedex.acs.acsapi.error

class NoSpeakPrivilegeException(message: String) : Exception(message)

/*
 * Carries only a message and sits outside the AcsException family.
 */
package com.dortedex.acs.acsapi.error

class NoSystemFoundException(message: String) : Exception(message)

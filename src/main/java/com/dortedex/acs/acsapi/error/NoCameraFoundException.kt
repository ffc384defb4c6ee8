/*
 * Extends Exception directly, so AcsException handlers do not catch it.
 */
package com.dortedex.acs.acsapi.error

class NoCameraFoundException(message: String) : Exception(message)

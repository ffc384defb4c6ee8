/*
 * Caught by the door station handler, where it may trigger one system resync.
 */
package com.dortedex.acs.accws.exceptions

internal class NoCameraFoundException(message: String?) : Exception(message)

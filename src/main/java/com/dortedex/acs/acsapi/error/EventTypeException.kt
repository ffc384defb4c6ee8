/*
 * Plain Exception carrying only a message, outside the AcsException hierarchy.
 */
package com.dortedex.acs.acsapi.error

class EventTypeException(message: String) : Exception(message)

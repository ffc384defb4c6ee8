/*
 * Logged as system_not_logged_in in call analytics for remote-initiated calls.
 */
package com.dortedex.acs.accws.exceptions

internal class SystemNotLoggedInException(message: String?) : Exception(message)

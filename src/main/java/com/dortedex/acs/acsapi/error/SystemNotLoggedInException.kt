/*
 * Plain message-only Exception, separate from the AcsException classes.
 */
package com.dortedex.acs.acsapi.error

class SystemNotLoggedInException(message: String) : Exception(message)

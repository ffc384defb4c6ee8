/*
 * Shared file-name suffix for both live and archived log files.
 */
package com.dortedex.lib.log.filelogging

const val LOG_EXTENSION = ".log"

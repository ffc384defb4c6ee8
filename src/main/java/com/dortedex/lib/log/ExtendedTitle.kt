package com.dortedex.lib.log

/**
 * The title put in front of a log message: a short one for the console and a longer one, with
 * package and thread, for the log file.
 */
data class ExtendedTitle(val consoleTitle: String, val fileLoggingTitle: String)

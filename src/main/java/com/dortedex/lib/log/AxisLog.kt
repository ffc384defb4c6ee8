/*
 * AxisLog is a process-wide logger that sends messages at five levels to Android logcat and, once
 * enabled, to a FileLogger. Every public logging helper funnels into the private log method. That
 * method decides whether any output is on, builds a title from the calling stack frame, optionally
 * redacts the text with logRedactionConfig, then writes to the console, the file, or both. State
 * is shared through isEnabled, logRedactionConfig and fileLogger. enableFileLogging must run
 * before file output or shareLog can produce anything.
 */
package com.dortedex.lib.log

import android.content.Context
import android.content.Intent
import java.util.Arrays
import kotlin.jvm.JvmStatic

/**
 * Class that handles logging to the Android log and, optionally, to a file.
 * Console logging must be enabled using [isEnabled].
 */
object AxisLog {
    /**
     * Enables logging to the console.
     */
    @JvmStatic
    var isEnabled = false

    /**
     * Configuration used when redacting log messages.
     */
    @JvmStatic
    var logRedactionConfig: LogRedactionConfig = LogRedactionConfig.emptyRedactor

    /**
     * Single tag attached to every logcat entry, whatever the level.
     */
    private const val AXIS_TAG = "Axis"

    /**
     * Null means file logging is off; isFileLoggingEnabled is derived only from this reference.
     */
    private var fileLogger: FileLogger? = null

    @Deprecated(message = "Moved to isEnabled property", replaceWith = ReplaceWith("isEnabled"), level = DeprecationLevel.WARNING)
    @JvmStatic
    fun enable() {
        isEnabled = true
    }

    @Deprecated(message = "Moved to isEnabled property", replaceWith = ReplaceWith("isEnabled"), level =  DeprecationLevel.WARNING)
    @JvmStatic
    fun disable() {
        isEnabled = false
    }

    @JvmStatic
    fun enableFileLogging(applicationContext: Context, maxIndex: Int = 1, logLevelCutoff: LogLevel = LogLevel.DEBUG) {
        // A second call while a logger exists is ignored, so a new maxIndex or cutoff takes effect
        // only after disableFileLogging.
        if (fileLogger == null) {
            fileLogger = FileLogger(applicationContext, maxIndex, logLevelCutoff)
        }
    }

    @JvmStatic
    fun disableFileLogging() {
        // Only clears the reference; no method of the logger is called here.
        fileLogger?.let {
            fileLogger = null
        }
    }

    @JvmStatic
    val isFileLoggingEnabled: Boolean
        get() = fileLogger != null

    @JvmStatic
    @JvmOverloads
    fun i(text: String ,t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.INFO, null, text,t, redact)
    }

    @JvmStatic
    @JvmOverloads
    fun d(text: String, t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.DEBUG, null, text, t, redact)
    }

    @JvmStatic
    @JvmOverloads
    fun e(text: String, t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.ERROR, null, text,t,  redact)
    }

    @JvmStatic
    @JvmOverloads
    fun exception(e: Exception, redact: Boolean = false) {
        // Passes no throwable, so only "ClassName: message" is logged; exceptionWithStackTrace
        // passes e to include the trace.
        log(LogLevel.ERROR, null, getExceptionText(e), null, redact)
    }

    @JvmStatic
    @JvmOverloads
    fun exceptionWithStackTrace(e: Exception, redact: Boolean = false) {
        log(LogLevel.ERROR, null, getExceptionText(e), e, redact)
    }

    @JvmStatic
    @JvmOverloads
    fun w(text: String, t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.WARNING, null, text,t,  redact)
    }

    @JvmStatic
    @JvmOverloads
    fun e(title: String, message: String, t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.ERROR, title, message,t,  redact)
    }

    @JvmStatic
    @JvmOverloads
    fun w(title: String, message: String, t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.WARNING, title, message,t,  redact)
    }

    @JvmStatic
    @JvmOverloads
    fun i(title: String, message: String, t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.INFO, title, message,t,  redact)
    }

    @JvmStatic
    @JvmOverloads
    fun d(title: String, message: String, t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.DEBUG, title, message,t,  redact)
    }

    @JvmStatic
    @JvmOverloads
    fun v(title: String, message: String, t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.VERBOSE, title, message, t, redact)
    }

    @JvmStatic
    @JvmOverloads
    fun v(text: String, t:Throwable? = null, redact: Boolean = false) {
        log(LogLevel.VERBOSE, null, text,t,  redact)
    }

    @JvmStatic
    @JvmOverloads
    fun logStackTrace(redact: Boolean = false) {
        // Arrays.toString separates frames with commas, which are replaced by newlines so frames
        // appear on separate lines; the dump also contains AxisLog's own frames.
        log(LogLevel.DEBUG, null, "Stack trace: ${Arrays.toString(Thread.currentThread().stackTrace).replace(",", "\n")}", null, redact = redact)
    }

    @JvmStatic
    @JvmOverloads
    fun shareLog(context: Context, callback: OnShareLogCallback, customInfo: String? = null) {
        // When file logging is off, the callback's onFailure is invoked.
        if(isFileLoggingEnabled) {
            // The FileLogger reports the outcome through the callback.
            fileLogger?.createShareLogIntentChooser(context, callback, customInfo)
        } else {
            callback.onFailure()
        }
    }

    /**
     * Builds a log title from [customTitle] (or the calling class name), the calling line and method name.
     * The file logging title also contains the calling package name and the current thread name.
     */
    @JvmStatic
    fun getExtendedTitle(customTitle: String?): ExtendedTitle {
        val stackTraceElement = getStackTraceElementCalling(AxisLog::class.java)
        val (fullClassName, lineNumber, methodName) = stackTraceElement?.let {
            Triple(it.className, it.lineNumber, it.methodName)
        } ?: Triple("", -1, "")
        val currentThreadName = Thread.currentThread().name
        val classNameOnly = fullClassName.substringAfterLast(".")
        // With no dot, substringBeforeLast returns the whole name, so the package part equals the
        // class name.
        val packageName = fullClassName.substringBeforeLast(".").replace("com.dortedex.", "")
        val title = customTitle?.let {"$customTitle($lineNumber), $methodName"} ?: "${classNameOnly}($lineNumber), $methodName"
        val packageThreadTitle = "[$packageName] [$currentThreadName] $title"
        return ExtendedTitle(title, packageThreadTitle)
    }

    @JvmStatic
    fun getExceptionText(e: Exception): String =
        "${e.javaClass.simpleName}: ${e.message}"

    private fun log(
        logLevel: LogLevel,
        customTitle: String?,
        text: String,
        exception: Throwable?,
        redact: Boolean
    ) {
        // Continues when console logging is on, or when file logging is on and the level is not
        // VERBOSE; thus VERBOSE reaches the file only while console logging is also enabled.
        if(!isEnabled && !(isFileLoggingEnabled && logLevel != LogLevel.VERBOSE)) {
            return
        }
        val extendedTitle: ExtendedTitle =
            if (logLevel == LogLevel.VERBOSE) {
                // A VERBOSE call with a custom title skips the stack walk, so both titles are just
                // that text, without line or method.
                customTitle?.run {
                    ExtendedTitle(customTitle, customTitle)
                } ?: getExtendedTitle(customTitle)
            } else {
                getExtendedTitle(customTitle)
            }
        // Redaction runs once; the file always gets the redacted text when redact is true, while
        // the console gets it only if redactToConsole is set.
        val redactedMessage = if (redact) LogRedactor.redact(text, logRedactionConfig) else text
        if(isEnabled) {
            logToConsole(logLevel, makeTitleMessage(extendedTitle.consoleTitle, if (logRedactionConfig.redactToConsole) redactedMessage else text), exception)
        }
        if(isFileLoggingEnabled) {
            fileLogger?.let {
                it.log(logLevel, makeTitleMessage(extendedTitle.fileLoggingTitle, redactedMessage), exception)
            }
        }
    }

    private fun logToConsole(logLevel: LogLevel, logMessage: String, exception: Throwable?) {
        // Each level maps to the matching android.util.Log call; the throwable may be null.
        when(logLevel) {
            LogLevel.ERROR -> {
                android.util.Log.e(AXIS_TAG, logMessage, exception)
            }
            LogLevel.WARNING -> {
                android.util.Log.w(AXIS_TAG, logMessage, exception)
            }
            LogLevel.INFO -> {
                android.util.Log.i(AXIS_TAG, logMessage, exception)
            }
            LogLevel.DEBUG -> {
                android.util.Log.d(AXIS_TAG, logMessage, exception)
            }
            LogLevel.VERBOSE -> {
                android.util.Log.v(AXIS_TAG, logMessage, exception)
            }
        }
    }

    private fun makeTitleMessage(title: String, textToLog: String): String = "$title $textToLog"

    private fun getStackTraceElementCalling(
            clazz: Class<*>
    ): StackTraceElement? {
        // Returns the first frame that follows a run of AxisLog frames, which is the caller. For
        // [Thread.getStackTrace, AxisLog.getStackTraceElementCalling, AxisLog.getExtendedTitle,
        // AxisLog.log, AxisLog.d, Caller.foo], it returns Caller.foo.
        val stackTraceElements = Thread.currentThread().stackTrace
        val className = clazz.name
        // Seeding from element 0 makes the first loop step compare that frame with itself, so
        // element 0 is never returned.
        var prevElementIsCalledMethod = stackTraceElements[0].className == className
        for (s in stackTraceElements) {
            val elementIsCalledMethod = s.className == className
            if (prevElementIsCalledMethod && !elementIsCalledMethod) {
                return s
            }
            prevElementIsCalledMethod = elementIsCalledMethod
        }
        // The null return makes getExtendedTitle fall back to an empty class name and line -1.
        AxisLog.e("AxisLog", "StackTraceElement not found!")
        return null
    }

    /**
     * onSuccess receives the chooser intent for sharing the log; shareLog calls onFailure directly
     * when file logging is off.
     */
    interface OnShareLogCallback {
        fun onSuccess(chooserIntent: Intent)
        fun onFailure()
    }
}

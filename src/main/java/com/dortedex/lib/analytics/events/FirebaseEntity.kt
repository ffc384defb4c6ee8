/*
 * Extension helpers that build analytics ids from enum constant names and write typed values into
 * a Bundle keyed by a Param's analyticsId. Category and event ids are lowercased and have their
 * underscores removed. Param and param-value ids are only lowercased.
 */
package com.dortedex.lib.analytics.events

import android.os.Bundle
import java.util.Locale

/**
 * Though firebase omits most of the format conversion, some entries are enforced to be lowercase without whitespace.
 * This method follows these validation steps and can be applied as extension for any object that has an
 * id that gets validated by firebase analytics.
 *
 * @return firebase analytics compatible representation
 */

fun <T> T.validCategoryId(): String where T : Enum<T>, T : Category = this.name.lowercase(Locale.ROOT).replace("_", "")
/**
 * Locale.ROOT makes the result the same on every device locale. The event id for JUMP_TO_NEXT is
 * jumptonext.
 */
fun <T> T.validEventId(): String where T : Enum<T>, T : Event = this.name.lowercase(Locale.ROOT).replace("_", "")
/**
 * Underscores stay, so ACTIVE_TIME becomes active_time.
 */
fun <T> T.validParamId(): String where T : Enum<T>, T : Param = this.name.lowercase(Locale.ROOT)
fun <T> T.validParamValueId(): String where T : Enum<T>, T : ParamValue = this.name.lowercase(Locale.ROOT)

fun Bundle.putString(key: Param, value: String) = putString(key.analyticsId, value)
/**
 * Stores the value's analyticsId string rather than the enum, so it reads back as a plain String.
 */
fun Bundle.putString(key: Param, value: ParamValue) = putString(key.analyticsId, value.analyticsId)
fun Bundle.putLong(key: Param, value: Long) = putLong(key.analyticsId, value)
fun Bundle.putInt(key: Param, value: Int) = putInt(key.analyticsId, value)
fun Bundle.putBoolean(key: Param, value: Boolean) = putBoolean(key.analyticsId, value)
fun Bundle.putShort(key: Param, value: Short) = putShort(key.analyticsId, value)
fun Bundle.putByte(key: Param, value: Byte) = putByte(key.analyticsId, value)
fun Bundle.putChar(key: Param, value: Char) = putChar(key.analyticsId, value)
fun Bundle.putDouble(key: Param, value: Double) = putDouble(key.analyticsId, value)

/*
 * Holds a Boolean span attribute value in an inline value class.
 */
package com.dortedex.lib.tracing.attributes

import kotlin.jvm.JvmInline

@JvmInline
value class BooleanAttribute(val value: Boolean) : SpanAttributeValue

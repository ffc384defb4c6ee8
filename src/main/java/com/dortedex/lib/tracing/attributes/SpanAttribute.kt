package com.dortedex.lib.tracing.attributes

/**
 * A span attribute: a dotted [key] such as "device.network.metered", and its typed [value].
 */
abstract class SpanAttribute(val key: String) {
    abstract val value: SpanAttributeValue
}

package com.dortedex.lib.multiview.stream

/** The features of a stream tile and the kind of stream it plays. */
class StreamViewConfig(
    val features: Set<StreamViewFeature> = emptySet(),
    streamType: StreamViewStreamType,
) {
    val streamViewStreamType: StreamViewStreamType = streamType

    override fun equals(other: Any?): Boolean =
        other is StreamViewConfig && other.features == features &&
            other.streamViewStreamType == streamViewStreamType

    override fun hashCode(): Int = 31 * features.hashCode() + streamViewStreamType.hashCode()

    override fun toString(): String = "StreamViewConfig(features=$features, streamType=$streamViewStreamType)"
}

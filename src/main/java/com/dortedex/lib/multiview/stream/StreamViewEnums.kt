package com.dortedex.lib.multiview.stream

/** What a stream tile shows and does at a moment. */
enum class StreamViewState {
    PENDING,
    STARTING,
    PREPARING,
    PLAYING,
    PAUSED,
    SWITCHING,
    RETRYING,
    SNAPSHOT_PLACEHOLDER,
    SNAPSHOT_IMAGE,
    SCRUBBING_PLACEHOLDER,
    NO_RECORDING,
    NO_ACCESS,
    UNAUTHORIZED,
    DISABLED,
    DISCONNECTED,
    UNSUPPORTED_MEDIA,
    ERROR,
}

/** Optional behaviours of a stream tile. */
enum class StreamViewFeature {
    SNAPSHOT,
    CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER,
    ERROR_HANDLING,
    DEBUG_OVERLAY,
    CONNECTION_STATUS_DEBUG_ENABLED,
}

/** What a tile streams: nothing (a snapshot at most), live video or recordings. */
enum class StreamViewStreamType {
    NONE,
    LIVE,
    PLAYBACK,
}

/** What a tile does about a player error. */
enum class StreamViewAction {
    DEFAULT,
    RESTART,
}

/** Why a resource could not give a stream request. */
enum class StreamRequestStatus {
    PENDING,
    FAILED,
    ERROR,
    DISCONNECTED,
    DISABLED,
    UNAUTHORIZED,
    NO_STREAM_ACCESS,
    NO_RECORDING,
    UNSUPPORTED_MEDIA,
    UNSUPPORTED_QUALITY,
}

/** Why a resource could not give a snapshot. */
enum class SnapshotRequestError {
    FAILED,
    DISCONNECTED,
    UNAUTHORIZED,
}

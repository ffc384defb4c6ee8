package com.dortedex.lib.multiview.stream

import com.dortedex.lib.multiview.ViewItemInfo

/** Tells how an item's stream reaches the device. */
interface ConnectionInfo {

    enum class StreamType {
        LOCAL,
        P2P,
        TURN,
        OFFLINE_LOCAL,
        UNKNOWN,
    }

    fun getStreamType(viewItemInfo: ViewItemInfo): StreamType
}

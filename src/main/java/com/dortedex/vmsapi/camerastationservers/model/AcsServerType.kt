/*
 * Mirrors the API's server type with only its two known values.
 */
package com.dortedex.vmsapi.camerastationservers.model

import com.dortedex.vmsapi.api.type.ServerType

enum class AcsServerType {
    ACS_5,
    ACS_PRO;

    companion object {
        fun from(serverType: ServerType): AcsServerType? = when (serverType) {
            ServerType.ACS_5 -> ACS_5
            ServerType.ACS_PRO -> ACS_PRO
            // Unrecognised values map to null, not a constant.
            ServerType.UNKNOWN__ -> null
        }
    }
}

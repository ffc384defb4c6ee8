package com.dortedex.authenticator.domain.valueobject

/** Strategy for revoking a session. */
sealed interface RevocationStrategy {
    /** Strategies that revoke the session remotely. */
    sealed interface RevokeRemote : RevocationStrategy {
        /** Discards local credentials and revokes the session remotely. */
        data object DiscardAndRevoke : RevokeRemote

        /** Revokes the session remotely without user interaction. */
        data object RevokeSilent : RevokeRemote
    }

    /** Discards local credentials only. */
    data object DiscardLocal : RevocationStrategy
}

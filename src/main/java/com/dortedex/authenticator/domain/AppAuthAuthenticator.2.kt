/*
 * Maps the data layer's service response into domain AuthData, turning the optional id token into
 * an Identity; a missing or unparsable token yields an empty Identity, so identity is never null.
 */
package com.dortedex.authenticator.domain

import com.dortedex.authenticator.data.AuthServiceData
import com.dortedex.authenticator.domain.valueobject.AuthResult

internal fun AuthServiceData.toAuthData() = AuthData(
    accessToken = accessToken.token,
    identity = idToken?.toIdentity() ?: Identity()
)

// Falls back to an empty identity when the id token is missing or cannot be parsed.
internal fun String?.toIdentity() = this
    ?.let { idToken ->
        when (val result = Identity.from(idToken)) {
            is AuthResult.Error -> Identity()
            is AuthResult.Success -> {
                // Claims are passed by position, so this order must match Identity's constructor.
                Identity(
                    result.value.sub,
                    result.value.email,
                    result.value.given_name,
                    result.value.family_name
                )
            }
        }
    }
    ?: Identity()

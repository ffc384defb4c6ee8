/*
 * Holds the PIN and the allowed number of wrong attempts for a door unlock. The attempt limit is
 * normalised once, at construction.
 */
package com.dortedex.lib.doorstation.security

/**
 * Defines authentication information used when authenticating user against the backend solution when
 * doing a unlock door operation.
 *
 * @property pinCode the user's pin-code used as secret for unlocking the door.
 * @property maxAllowedAttempts total number of times the user can enter the [pinCode] wrong. Default value is infinite.
 */
public class DoorUnlockAuthenticationInfo @JvmOverloads constructor(
        public val pinCode: String,
        maxAllowedAttempts: Int = INFINITE_NUMBER_OF_ATTEMPTS
) {

    /**
     * The raw constructor argument is not kept; only the normalised value is exposed.
     */
    public val maxAllowedAttempts: Int = validNumberOfAttempts(maxAllowedAttempts)

    private fun validNumberOfAttempts(inputAttempts: Int): Int =
            when {
                // Any zero or negative input becomes -1, the same as
                // `INFINITE_NUMBER_OF_ATTEMPTS`. For example, 0 or -5 both mean unlimited, while 3
                // stays 3.
                inputAttempts <= 0 -> -1
                else -> inputAttempts
            }

    public companion object {
        /**
         * Static constant value representing an infinite number of attempts.
         */
        public const val INFINITE_NUMBER_OF_ATTEMPTS = -1
    }
}

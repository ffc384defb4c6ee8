/*
 * Holds either an error or a success value; map and mapError transform one side and pass the other
 * through unchanged, which keeps the covariant Nothing-typed variants assignable.
 */
package com.dortedex.authenticator.domain.valueobject

sealed class AuthResult<out ErrorType, out SuccessType> {
    data class Error<ErrorType>(val value: ErrorType) : AuthResult<ErrorType, Nothing>() {
        override fun toString(): String = "AuthResult.Error($value)"
    }

    data class Success<SuccessType>(val value: SuccessType) : AuthResult<Nothing, SuccessType>() {
        /**
         * String output hides success values, while Error prints its value.
         */
        override fun toString(): String = "AuthResult.Success(<redacted>)"
    }

    fun <R> map(function: (SuccessType) -> R): AuthResult<ErrorType, R> = when (this) {
        is Error -> Error(value)
        is Success -> Success(function(value))
    }

    fun <R> mapError(function: (ErrorType) -> R): AuthResult<R, SuccessType> = when (this) {
        is Error -> Error(function(value))
        is Success -> Success(value)
    }
}

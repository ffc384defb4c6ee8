/*
 * Holds either an Error or a Success value, with helpers that transform one side and pass the
 * other through unchanged; Nothing in each subclass lets it fit any IOResult type.
 */
package com.dortedex.model.valueobject

sealed class IOResult<out ErrorType, out SuccessType> {
    data class Error<out ErrorType>(val value: ErrorType) : IOResult<ErrorType, Nothing>() {
        override fun toString(): String = "IOResult.Error($value)"
    }

    data class Success<out SuccessType>(val value: SuccessType) : IOResult<Nothing, SuccessType>() {
        override fun toString(): String = "IOResult.Success($value)"
    }

    /**
     * Runs function only on a Success, e.g. Success(2).map { it * 3 } gives Success(6); an Error
     * keeps its value.
     */
    public inline fun <R> map(function: (value: SuccessType) -> R): IOResult<ErrorType, R> {
        return when (this) {
            is IOResult.Error<ErrorType> -> IOResult.Error(value)
            is IOResult.Success<SuccessType> -> IOResult.Success(function(value))
        }
    }

    public inline fun <R> mapError(function: (value: ErrorType) -> R): IOResult<R, SuccessType> {
        return when (this) {
            is IOResult.Error<ErrorType> -> IOResult.Error(function(value))
            is IOResult.Success<SuccessType> -> IOResult.Success(value)
        }
    }

    /**
     * Keeps just the outcome and error, e.g. Success("x") becomes Success(Unit).
     */
    public fun makeVoid(): IOResult<ErrorType, Unit> {
        return when (this) {
            is IOResult.Error<ErrorType> -> IOResult.Error(value)
            is IOResult.Success<SuccessType> -> IOResult.Success(Unit)
        }
    }
}

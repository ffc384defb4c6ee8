/*
 * Holds a parse outcome as either an Error or a Success value. The covariant type parameters let
 * each branch use Nothing for the side it lacks.
 */
package com.dortedex.model.valueobject

sealed class ParseResult<out ErrorType, out SuccessType> {

    data class Error<out ErrorType>(val value: ErrorType): ParseResult<ErrorType, Nothing>() {
        override fun toString(): String = "ParseResult.Error($value)"
    }
    data class Success<out SuccessType>(val value: SuccessType): ParseResult<Nothing, SuccessType>() {
        override fun toString(): String = "ParseResult.Success($value)"
    }

    /**
     * An Error skips function and comes back with the same value.
     */
    fun <R> map(function:(SuccessType) -> R): ParseResult<ErrorType, R> {
        return when (this) {
            is Error -> Error(value)
            is Success -> Success(function(value))
        }
    }

}

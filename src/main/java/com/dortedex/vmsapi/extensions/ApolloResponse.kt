/*
 * Turns an Apollo response into a ResponseError only when it has errors and a caller's predicate
 * accepts it.
 */
package com.dortedex.vmsapi.extensions

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.dortedex.model.valueobject.ResponseError

fun <T : Operation.Data> ApolloResponse<T>.filterNonFallthroughResponseErrorOrNull(
    predicate: ApolloResponse<T>.() -> Boolean
): ResponseError? = filterNonFallthroughErrorResponse { predicate(this) }?.toResponseError()

private fun <T : Operation.Data> ApolloResponse<T>.filterNonFallthroughErrorResponse(
    predicate: ApolloResponse<T>.() -> Boolean
): ApolloResponse<T>? = if (hasErrors() && predicate(this)) this else null

/**
 * Wraps each message as Other and keeps the smallest; null errors give null.
 */
private fun <T : Operation.Data> ApolloResponse<T>.toResponseError(): ResponseError? =
    errors?.map { ResponseError.Other(it.message) }?.min()

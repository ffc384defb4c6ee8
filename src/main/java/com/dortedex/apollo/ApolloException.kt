/*
 * Maps an Apollo exception to a ResponseError: HTTP failures by status code, parse failures by
 * wrapping the exception, anything else by its message, or a developer message when that message
 * is null.
 */
package com.dortedex.apollo

import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloParseException
import com.dortedex.model.valueobject.ResponseError

fun ApolloException.toApiError(): ResponseError {
    if (this is ApolloHttpException) {
        return ResponseError.HttpError.from(statusCode)
    }
    if (this is ApolloParseException) {
        return ResponseError.Parse.Other(this)
    }
    return message?.let { ResponseError.Other(rawMessage = it) }
        ?: ResponseError.DeveloperMessage("Error message was null")
}

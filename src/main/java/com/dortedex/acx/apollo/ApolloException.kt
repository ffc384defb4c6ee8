/*
 * Maps an Apollo exception to the app's ResponseError. HTTP failures map by status code and parse
 * failures wrap the exception. Anything else maps by its message, with a developer message as
 * fallback when the message is null.
 */
package com.dortedex.acx.apollo

import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloParseException
import com.dortedex.model.valueobject.ResponseError

internal fun ApolloException.toResponseError(): ResponseError = when (this) {
    is ApolloHttpException -> ResponseError.HttpError.from(statusCode)
    is ApolloParseException -> ResponseError.Parse.Other(this)
    else -> message?.let { msg -> ResponseError.Other(msg) }
        ?: ResponseError.DeveloperMessage("Error message was null")
}

/*
 * Picks the smallest ResponseError from Apollo error messages; an empty list gives null.
 */
package com.dortedex.vmsapi.extensions

import com.apollographql.apollo3.api.Error
import com.dortedex.model.valueobject.ResponseError

fun List<Error>.toPrioritizedResponseError(): ResponseError? =
    map { ResponseError.from(it.message) }.minOrNull()

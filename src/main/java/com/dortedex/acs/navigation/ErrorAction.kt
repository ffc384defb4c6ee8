/*
 * Kinds of follow-up stored in ErrorEntity.errorAction, which defaults to DO_NOTHING.
 */
package com.dortedex.acs.navigation

enum class ErrorAction {
    THROW_OUT,
    DO_NOTHING,
    USER_OPTION
}

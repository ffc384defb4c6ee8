package com.dortedex.vmsapi

/**
 * The role a principal holds on an organization node. A role this client does not know keeps its
 * raw value in [Unknown].
 */
sealed interface VmsApiPrincipalApplicationRole {
    object Admin : VmsApiPrincipalApplicationRole
    object Operator : VmsApiPrincipalApplicationRole
    object Viewer : VmsApiPrincipalApplicationRole
    data class Unknown(val rawValue: String) : VmsApiPrincipalApplicationRole
}

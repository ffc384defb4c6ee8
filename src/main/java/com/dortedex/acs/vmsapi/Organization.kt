/*
 * A plain value pairing an organization id with its display name.
 */
package com.dortedex.acs.vmsapi

data class Organization(
    val organizationId: String,
    val organizationName: String
)

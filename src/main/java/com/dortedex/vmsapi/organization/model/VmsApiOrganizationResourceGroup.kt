/*
 * Holds one organization resource group; name comes before arn here, unlike the query's
 * ResourceGroup.
 */
package com.dortedex.vmsapi.organization.model

data class VmsApiOrganizationResourceGroup(
    val name: String,
    val arn: String,
    val description: String?
)

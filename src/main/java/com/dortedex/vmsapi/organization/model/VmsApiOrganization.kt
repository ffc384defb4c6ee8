package com.dortedex.vmsapi.organization.model

/**
 * An organization as read from the VMS API, with its resource groups and the accesses the signed-in
 * principal holds in it.
 */
data class VmsApiOrganization(
    val arn: String,
    val name: String,
    val description: String?,
    val organizationAccesses: List<VmsApiPrincipalAccess>,
    val resourceGroups: List<VmsApiOrganizationResourceGroup>
)

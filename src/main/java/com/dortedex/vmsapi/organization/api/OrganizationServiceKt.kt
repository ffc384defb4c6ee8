/*
 * Converts the generated organizations query types into the service's own models. Organizations
 * carry their resource groups and the caller's accesses. Accesses that cannot be converted are
 * logged and dropped instead of failing the whole organization. Pagination data passes through,
 * with a missing page size read as 0.
 */
@file:JvmName("OrganizationServiceKt")

package com.dortedex.vmsapi.organization.api

import com.dortedex.lib.log.AxisLog
import com.dortedex.model.entity.NodeArn
import com.dortedex.vmsapi.PaginationResult
import com.dortedex.vmsapi.VmsApiPrincipalApplicationRole
import com.dortedex.vmsapi.api.OrganizationsQuery
import com.dortedex.vmsapi.api.type.ApplicationRole
import com.dortedex.vmsapi.organization.model.VmsApiOrganization
import com.dortedex.vmsapi.organization.model.VmsApiOrganizationResourceGroup
import com.dortedex.vmsapi.organization.model.VmsApiPrincipalAccess

internal fun OrganizationsQuery.Page.toPaginationData(): PaginationResult.PaginationData {
    return PaginationResult.PaginationData(this.skip, take = this.take ?: 0, total = this.total)
}

internal fun OrganizationsQuery.Organization.toVmsOrganization(): VmsApiOrganization {
    return VmsApiOrganization(
        arn = arn.toString(),
        name = name,
        description = description,
        organizationAccesses = self?.myAxisPrincipal?.accesses?.mapNotNull {
            it.toVmsPrincipalAccess()
        } ?: emptyList(),
        resourceGroups = resourceGroups.map { resourceGroup -> resourceGroup.toVmsOrganizationResourceGroup() }
    )
}

private fun OrganizationsQuery.ResourceGroup.toVmsOrganizationResourceGroup(): VmsApiOrganizationResourceGroup {
    return VmsApiOrganizationResourceGroup(
        name = name,
        arn = arn.toString(),
        description = description
    )
}

private fun ApplicationRole.toVmsPrincipalApplicationRole(): VmsApiPrincipalApplicationRole {
    return when(this) {
        ApplicationRole.ADMIN -> VmsApiPrincipalApplicationRole.Admin
        ApplicationRole.OPERATOR -> VmsApiPrincipalApplicationRole.Operator
        ApplicationRole.VIEWER -> VmsApiPrincipalApplicationRole.Viewer
        // Values outside the generated enum arrive as UNKNOWN__, and their raw string is kept in
        // the result.
        ApplicationRole.UNKNOWN__ -> VmsApiPrincipalApplicationRole.Unknown(rawValue)
    }
}

/**
 * Returns null after a warning when the role is missing or the target ARN does not parse as a
 * NodeArn. The role is checked first, so a missing role skips ARN parsing.
 */
private fun OrganizationsQuery.Access.toVmsPrincipalAccess(): VmsApiPrincipalAccess? {
    val target = target
    val accessApplicationRole = this.applicationRole?.toVmsPrincipalApplicationRole()
    return if (accessApplicationRole == null) {
        AxisLog.w("Application role was null for target $target")
        null
    } else {
        val arnRaw = target.arn
        val arn = NodeArn.fromString(target.arn.toString())
        if (arn == null)  {
            AxisLog.w("Failed to parse arn($arnRaw) for $target")
            null
        } else {
            VmsApiPrincipalAccess(
                arn = arn,
                applicationRole = accessApplicationRole
            )
        }
    }
}

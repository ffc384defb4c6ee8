package com.dortedex.vmsapi.organization.model

import com.dortedex.model.entity.NodeArn
import com.dortedex.vmsapi.VmsApiPrincipalApplicationRole

/** A role held on one node (organization or resource group) of the organization tree. */
data class VmsApiPrincipalAccess(
    val arn: NodeArn,
    val applicationRole: VmsApiPrincipalApplicationRole
)

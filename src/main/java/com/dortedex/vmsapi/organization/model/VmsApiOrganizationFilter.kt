package com.dortedex.vmsapi.organization.model

/** Narrows the organizations listed to those that support a feature. */
enum class VmsApiOrganizationFilter {
    AcsEdge
}

/*
 * Builds span attributes under the "organization" prefix: Id passes the name "organization.id" to
 * SpanAttribute and carries the id as a string value.
 */
package com.dortedex.lib.tracing.attributes

sealed class OrganizationSpanAttribute(organizationKey: String) :
        SpanAttribute("$ORGANIZATION_KEY.$organizationKey") {

    data class Id(
        val id: String,
    ) : OrganizationSpanAttribute("id") {
        override val value: StringAttribute = StringAttribute(id)
    }

    companion object {
        private const val ORGANIZATION_KEY = "organization"
    }
}

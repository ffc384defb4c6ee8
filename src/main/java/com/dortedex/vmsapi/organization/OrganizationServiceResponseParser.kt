/*
 * Decides whether an organizations query response counts as failed. Errors whose extension code is
 * the forbidden marker are tolerated, and any other error makes the response erroneous. The object
 * keeps no state and is passed as the check to the response error filter in the organization
 * service.
 */
package com.dortedex.vmsapi.organization

import com.apollographql.apollo3.api.ApolloResponse
import com.dortedex.lib.log.AxisLog
import com.dortedex.vmsapi.api.OrganizationsQuery

internal object OrganizationServiceResponseParser {
    private const val errorExtensionCodeForbiddenValue = "FORBIDDEN"
    private const val errorExtensionCodeKey = "code"

    fun isErroneousGetOrganizationsResponse(response: ApolloResponse<OrganizationsQuery.Data>): Boolean {
        // A null errors list, or one with only forbidden-coded errors, reaches the empty branch
        // below and is not treated as erroneous.
        return if (!response.hasErrors())
            false
        else response.errors?.filter { error ->
                error.extensions?.get(errorExtensionCodeKey) != errorExtensionCodeForbiddenValue
            }.let { fatalErrors ->
                if (fatalErrors.isNullOrEmpty()) {
                    // Since queries may return data even if there are errors we should filter out non-fatal errors.
                    // Such as authorization failures and return only when anything fatal occurs.
                    AxisLog.d("Get organizations had errors but were ignored ${response.errors}")
                    false
                } else {
                    AxisLog.d("Get organizations failed with error $fatalErrors")
                    true
                }
            }
    }
}

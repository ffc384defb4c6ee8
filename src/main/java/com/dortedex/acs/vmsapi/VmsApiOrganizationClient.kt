/*
 * Fetches every organization from OrganizationService and converts each one to an Organization,
 * logging the outcome first. Errors are logged and then returned unchanged, so callers see the
 * service's own ResponseError.
 */
package com.dortedex.acs.vmsapi

import com.dortedex.lib.log.AxisLog
import com.dortedex.model.valueobject.IOResult
import com.dortedex.model.valueobject.ResponseError
import com.dortedex.vmsapi.organization.api.OrganizationService
import com.dortedex.vmsapi.organization.model.VmsApiOrganization

class VmsApiOrganizationClient(
    private val vmsOrganizationService: OrganizationService = OrganizationService()
) {

    suspend fun getOrganizations(): IOResult<ResponseError, List<Organization>> {
        // The also step only logs the count or the error's telemetry message and leaves the result
        // as it is. The following let does the mapping.
        return vmsOrganizationService.getAllOrganizations().also { result ->
            when(result) {
                is IOResult.Success -> AxisLog.d("Retrieved ${result.value.size} organizations.")
                is IOResult.Error -> AxisLog.e(
                    "Failed to retrieve organizations ",
                    result.value.telemetryMessage()
                )
            }
        }.let { result ->
            when (result) {
                is IOResult.Success -> IOResult.Success(
                    result.value.map { organization: VmsApiOrganization ->
                        AxisLog.v("Retrieved organization: ${organization.arn} with name: ${organization.name}.")
                        // organizationId is the text after the last colon of the arn, so
                        // "a:b:org-1" gives "org-1". An arn with no colon is used whole.
                        Organization(
                            organizationId = organization.arn.split(":").last(),
                            organizationName = organization.name
                        )
                    }
                )
                is IOResult.Error -> result
            }
        }
    }
}

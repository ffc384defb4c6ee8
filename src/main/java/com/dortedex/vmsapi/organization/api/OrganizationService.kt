/*
 * Fetches every organization from the VMS GraphQL backend by walking its pages. The public method
 * starts at offset 0 with a page size of 500 and returns only the combined list. The private
 * method runs one query on the IO dispatcher and turns exceptions and fatal GraphQL errors into
 * error results. It then maps the organizations and recurses for the next page when the current
 * page came back full. Pages are joined in order, so organizations from earlier pages come first.
 */
package com.dortedex.vmsapi.organization.api

import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.exception.ApolloException
import com.dortedex.apollo.toApiError
import com.dortedex.lib.log.AxisLog
import com.dortedex.model.valueobject.IOResult
import com.dortedex.model.valueobject.ResponseError
import com.dortedex.vmsapi.PaginationResult
import com.dortedex.vmsapi.api.OrganizationsQuery
import com.dortedex.vmsapi.api.type.Filter
import com.dortedex.vmsapi.apollo.VmsApiApolloClientFactory
import com.dortedex.vmsapi.extensions.filterNonFallthroughResponseErrorOrNull
import com.dortedex.vmsapi.organization.OrganizationServiceResponseParser
import com.dortedex.vmsapi.organization.model.VmsApiOrganization
import com.dortedex.vmsapi.organization.model.VmsApiOrganizationFilter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Perform API Calls to organization manager VMS backend.
 *
 */
class OrganizationService(
    private val clientFactory: VmsApiApolloClientFactory = VmsApiApolloClientFactory.instance,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Get organizations from VMS API.
     *
     * @param filter Set to filter the organizations based of there feature they support
     */
    suspend fun getAllOrganizations(
        filter: VmsApiOrganizationFilter? = null
    ): IOResult<ResponseError, List<VmsApiOrganization>> {
        // Only the accumulated list is passed on; the offset and page size of the first call are
        // dropped.
        return when (val organizationsResult = getOrganizations(filter, 0, NUMBER_OF_ORGANIZATIONS_PER_PAGE)) {
            is IOResult.Error -> organizationsResult
            is IOResult.Success -> IOResult.Success(organizationsResult.value.result)
        }
    }

    private suspend fun getOrganizations(
        filter: VmsApiOrganizationFilter?,
        start: Int = 0,
        take: Int = 100
    ): IOResult<ResponseError, PaginationResult<List<VmsApiOrganization>>> {
        AxisLog.d("Requesting organization from: ${start.toUInt()}, taking: $take")
        val apolloClient = clientFactory.create(null)
        // The when is used as an expression, so it must cover every filter value. No filter sends
        // the argument as absent rather than as an explicit null.
        val filterOptional: Optional<Filter> = when(filter) {
            VmsApiOrganizationFilter.AcsEdge -> Optional.Present(Filter.ACS_EDGE)
            null -> Optional.Absent
        }
        // Only ApolloException is caught. Its early return skips the error check and paging below.
        val response = try {
            withContext(ioDispatcher) {
                apolloClient.query(
                    OrganizationsQuery(
                        Optional.Present(start),
                        Optional.Present(take),
                        filterOptional
                    )
                ).execute()
            }
        } catch (apolloException: ApolloException) {
            return IOResult.Error(apolloException.toApiError())
        }

        // A non-null error from this check ends the call with an error result, so the page's data
        // is ignored.
        response.filterNonFallthroughResponseErrorOrNull(
            OrganizationServiceResponseParser::isErroneousGetOrganizationsResponse
        )?.let { responseError ->
            return IOResult.Error(responseError)
        }
        val responseOrganization = response.data?.organizations3?.organizations.run { this ?: emptyList() }
        val organizations = responseOrganization.run { this.map { it.toVmsOrganization() } }

        val paginationData = response.data?.organizations3?.page?.toPaginationData()
        var nextPage: IOResult<ResponseError, PaginationResult<List<VmsApiOrganization>>>? = null

        // A full page means more may follow. With 1200 organizations and pages of 500, calls start
        // at 0, 500 and 1000. The third returns 200, fewer than take, which stops the recursion.
        // The next offset comes from the server's page data, not from start.
        if (paginationData != null && take <= responseOrganization.size) {
            nextPage = getOrganizations(filter, paginationData.skip + paginationData.take, NUMBER_OF_ORGANIZATIONS_PER_PAGE)
        }

        // An error on any later page fails the whole fetch and discards the pages already read.
        nextPage?.let { result ->
            return when (result) {
                is IOResult.Error -> IOResult.Error(result.value)
                is IOResult.Success -> {
                    val allOrganizations = (organizations + result.value.result)
                    IOResult.Success(PaginationResult(allOrganizations, PaginationResult.PaginationData(start, take = take)))
                }
            }
        }

        return IOResult.Success(PaginationResult(result = organizations, PaginationResult.PaginationData(start, take = take)))
    }

    companion object {
        private const val NUMBER_OF_ORGANIZATIONS_PER_PAGE = 500
    }
}

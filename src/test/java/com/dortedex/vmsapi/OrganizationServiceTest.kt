package com.dortedex.vmsapi

import com.dortedex.lib.log.logger.ConsoleLogger
import com.dortedex.lib.remoteaccess.StandIn
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.lib.tracing.TracingRepositoryFactory
import com.dortedex.model.entity.LoggingLevel
import com.dortedex.model.entity.NodeArn
import com.dortedex.model.entity.UserAgent
import com.dortedex.model.valueobject.IOResult
import com.dortedex.vmsapi.apollo.VmsApiApolloClientFactory
import com.dortedex.vmsapi.apollo.VmsApiEnvironment
import com.dortedex.vmsapi.organization.api.OrganizationService
import com.dortedex.vmsapi.organization.model.VmsApiOrganization
import com.dortedex.vmsapi.organization.model.VmsApiOrganizationFilter
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The organizations query against the stand-in GraphQL endpoint, through the VMS API client the
 * app configures: the reply parses into organizations with their roles and resource groups, and
 * a list longer than a page is fetched page by page.
 */
@RunWith(RobolectricTestRunner::class)
class OrganizationServiceTest {

    /**
     * Replaces the factory's configuration for the whole process. Each value is given as a lambda,
     * so the factory reads the URL, token, user agent and tracing when it asks for them, not here.
     */
    private fun configure(port: Int) {
        VmsApiApolloClientFactory.instance.setConfiguration(object : VmsApiApolloClientFactory.Configuration {
            override val environment: () -> VmsApiEnvironment = { VmsApiEnvironment("http://127.0.0.1:$port/graphql") }
            override val accessToken: suspend () -> String = { "token-of-the-signed-in-user" }
            override val loggingLevel: () -> LoggingLevel = { LoggingLevel.None }
            override val userAgent: () -> UserAgent = {
                UserAgent(UserAgent.SoftwareInfo("ACS", "1.0"), UserAgent.HardwareInfo("Maker", "Phone", 35))
            }
            // tracing is a property initialised when the test instance is built, before any test
            // calls configure, so this lambda never reads it unset.
            override val tracingRepository: () -> TracingRepository = { tracing }
            override val readTimeoutMs: Long = 30_000
            override val connectTimeoutMs: Long = 30_000
        })
    }

    private val tracing = TracingRepositoryFactory.createTracingRepository(object : TracingRepository.Configuration {
        override val collectorUrl = "http://127.0.0.1:9/v1/traces"
        override val logger = { ConsoleLogger("tracing") }
        override val owner = object : TracingRepository.Configuration.Owner {
            override val teamName = "mobile"
            override val serviceName = "acs"
            override val ownerName = "acs"
        }
    })

    private fun organizations(data: String, filter: VmsApiOrganizationFilter? = null): List<VmsApiOrganization> {
        val file = File.createTempFile("organizations", ".json").apply { writeText(data); deleteOnExit() }
        return StandIn("stubs/graphql/graphql_server.py", "--data", file.path).use { server ->
            configure(server.port)
            val result = runBlocking { OrganizationService().getAllOrganizations(filter) }
            // The failure message is the whole result, so an error reply shows its cause; use
            // still closes the server when the assertion fails.
            assertTrue(result.toString(), result is IOResult.Success)
            (result as IOResult.Success).value
        }
    }

    @Test
    fun theOrganizationsQueryParsesIntoOrganizationsWithRolesAndResourceGroups() {
        val organizations = organizations(File("stubs/graphql/example-data.json").readText(), VmsApiOrganizationFilter.AcsEdge)

        assertEquals(1, organizations.size)
        val north = organizations.single()
        assertEquals("arn:acx:organization:org-north", north.arn)
        assertEquals("North site", north.name)
        assertEquals(listOf("Gates"), north.resourceGroups.map { it.name })
        val access = north.organizationAccesses.single()
        assertEquals(VmsApiPrincipalApplicationRole.Admin, access.applicationRole)
        assertTrue(access.arn is NodeArn.OrganizationArn)
    }

    @Test
    fun moreOrganizationsThanAPageAreFetchedPageByPageInOrder() {
        // Builds one document with 1203 organizations, Org 1 to Org 1203, each with a single
        // VIEWER access on its own ARN; for it = 1 the element is the org-1 object.
        val many = (1..1203).joinToString(",", "{\"organizations\":[", "]}") {
            """{"arn":"arn:acx:organization:org-$it","name":"Org $it","accesses":[{"role":"VIEWER","arn":"arn:acx:organization:org-$it"}]}"""
        }

        val organizations = organizations(many)

        // Comparing whole ordered lists catches a lost, repeated or reordered organization at any
        // page boundary.
        assertEquals((1..1203).map { "Org $it" }, organizations.map { it.name })
    }
}

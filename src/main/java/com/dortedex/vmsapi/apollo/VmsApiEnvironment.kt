package com.dortedex.vmsapi.apollo

/**
 * The VMS GraphQL endpoint the client talks to: one of the cloud environments, or another endpoint
 * that a configuration names.
 */
open class VmsApiEnvironment(val url: String) {

    object Stage : VmsApiEnvironment(
        url = "https://vms.stage.cloud.example/graphql"
    )

    object Production : VmsApiEnvironment(
        url = "https://vms.cloud.example/graphql"
    )
}

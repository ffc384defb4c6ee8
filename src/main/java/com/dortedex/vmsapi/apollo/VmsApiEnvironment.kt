package com.dortedex.vmsapi.apollo

/**
 * The VMS GraphQL endpoint of each cloud environment.
 */
sealed class VmsApiEnvironment(val url: String) {

    object Stage : VmsApiEnvironment(
        url = "https://vms.stage.cloud.example/graphql"
    )

    object Production : VmsApiEnvironment(
        url = "https://vms.cloud.example/graphql"
    )
}

/*
 * Keys that ProxyQueryModifier sends to the local proxy as query parameters or as header names.
 */
package com.dortedex.acsproproxy

object ProxyQueryParameters {

    const val PARAM_ORGANIZATION_ID_KEY: String = "X_AXIS_ORG_ID"
    const val PARAM_TARGET_ID_KEY: String = "X_AXIS_TARGET_ID"

    const val PARAM_SECRET_KEY: String = "X_AXIS_PROXY_SECRET"
}

package com.dortedex.acx

/**
 * An ARN as the ACX API takes it: either an organization, named by its node id, or an ARN already
 * in its raw string form.
 */
sealed class ACXArn {
    abstract fun rawValue(): String

    data class Organization(val orgNodeId: String) : ACXArn() {
        override fun rawValue(): String = "$ORGANIZATION_PREFIX$orgNodeId"
    }

    data class RawArn(val arn: String) : ACXArn() {
        override fun rawValue(): String = arn
    }

    companion object {
        const val ORGANIZATION_PREFIX = "arn:acx:organization:"
    }
}

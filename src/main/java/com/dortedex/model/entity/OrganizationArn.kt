package com.dortedex.model.entity

import com.dortedex.model.valueobject.ParseResult

/**
 * The ARN of an organization, the root of a tree on the platform.
 */
data class OrganizationArn(val arn: Arn) {
    companion object {
        /**
         * Accepts any ARN that starts with an organization; deeper ARNs give their organization.
         */
        fun from(raw: String): ParseResult<String, OrganizationArn> =
            Arn.parse(raw).let { result ->
                when {
                    result is ParseResult.Success && result.value.resources.first().type == Arn.ORGANIZATION ->
                        ParseResult.Success(OrganizationArn(Arn(result.value.namespace, result.value.resources.take(1))))
                    result is ParseResult.Error -> result
                    else -> ParseResult.Error("Not an organization ARN: $raw")
                }
            }
    }
}

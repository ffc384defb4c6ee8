package com.dortedex.model.entity

import com.dortedex.model.valueobject.ParseResult

/**
 * The ARN of a resource group, a node inside an organization's tree.
 */
data class ResourceGroupArn(val arn: Arn) {
    companion object {
        /**
         * Accepts an ARN inside an organization whose last resource is a resource group.
         */
        fun from(raw: String): ParseResult<String, ResourceGroupArn> =
            Arn.parse(raw).let { result ->
                when {
                    result is ParseResult.Success && result.value.resources.first().type == Arn.ORGANIZATION &&
                        result.value.resources.last().type == Arn.RESOURCE_GROUP ->
                        ParseResult.Success(ResourceGroupArn(result.value))
                    result is ParseResult.Error -> result
                    else -> ParseResult.Error("Not a resource group ARN: $raw")
                }
            }
    }
}

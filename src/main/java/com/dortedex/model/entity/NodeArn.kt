/*
 * Wraps the two ARN kinds that can name a tree node and parses a raw string into whichever one it
 * matches.
 */
package com.dortedex.model.entity

import com.dortedex.model.valueobject.ParseResult

/**
 * This sealed interface represents an ARN that can be used to identify the different
 * tree node entities on the Axis platform.
 */
sealed interface NodeArn {
    /**
     * Inside this interface the nested wrapper names shadow the entity types, so the wrapped types
     * must be written fully qualified.
     */
    data class OrganizationArn(val arn: com.dortedex.model.entity.OrganizationArn) : NodeArn
    data class ResourceGroupArn(val arn: com.dortedex.model.entity.ResourceGroupArn) : NodeArn

    companion object {
        /**
         * @param unresolvedArn the ARN to resolve.
         * @return a `NodeArn` if the string corresponds to an ARN that represents an entity within
         * the tree structure of the Axis platform or null if the string does not represent a valid
         * arn representing an entity on the axis platform.
         */
        fun fromString(unresolvedArn: String): NodeArn? {
            // The resource-group parse is tried first, so a string that both parsers accept
            // becomes a ResourceGroupArn; only when it fails is the organization parser tried, and
            // null comes back only if both fail.
            return when (val resourceGroupArn = com.dortedex.model.entity.ResourceGroupArn.from(unresolvedArn)) {
                is ParseResult.Success -> ResourceGroupArn(resourceGroupArn.value)
                is ParseResult.Error -> when (val orgArn = com.dortedex.model.entity.OrganizationArn.from(unresolvedArn)) {
                    is ParseResult.Error -> null
                    is ParseResult.Success -> OrganizationArn(orgArn.value)
                }
            }
        }
    }
}

package com.dortedex.model.entity

import com.dortedex.model.valueobject.ParseResult

/**
 * An Amazon-style resource name naming an entity by its path in the platform's tree:
 * `arn:<namespace>:<type>:<id>[:<type>:<id>...]`, e.g.
 * `arn:acx:organization:1a2b:resource-group:3c4d`.
 */
data class Arn(val namespace: String, val resources: List<Resource>) {

    data class Resource(val type: String, val id: String)

    /**
     * @return the id of the organization this ARN lies in
     * @throws IllegalStateException if the ARN names no organization
     */
    fun organizationId(): String =
        resources.firstOrNull { it.type == ORGANIZATION }?.id ?: throw IllegalStateException("No organization in $this")

    fun toStringRepresentation(): String =
        (listOf(PREFIX, namespace) + resources.flatMap { listOf(it.type, it.id) }).joinToString(SEPARATOR)

    override fun toString(): String = toStringRepresentation()

    companion object {
        const val ORGANIZATION = "organization"
        const val RESOURCE_GROUP = "resource-group"
        private const val PREFIX = "arn"
        private const val SEPARATOR = ":"

        /**
         * @throws IllegalArgumentException if [raw] is not `arn:<namespace>` followed by one or
         * more non-empty type and id pairs
         */
        fun fromString(raw: String): Arn {
            val parts = raw.trim().split(SEPARATOR)
            require(parts.size >= 4 && parts.size % 2 == 0 && parts[0] == PREFIX && parts.none { it.isEmpty() }) {
                "Not an ARN: $raw"
            }
            val resources = parts.drop(2).chunked(2) { (type, id) -> Resource(type, id) }
            return Arn(parts[1], resources)
        }

        /**
         * Like [fromString], with the failure as an error message.
         */
        internal fun parse(raw: String): ParseResult<String, Arn> =
            try {
                ParseResult.Success(fromString(raw))
            } catch (e: IllegalArgumentException) {
                ParseResult.Error(e.message ?: raw)
            }
    }
}

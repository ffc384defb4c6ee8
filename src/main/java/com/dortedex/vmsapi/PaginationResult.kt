/*
 * Wraps a result with optional paging offsets. hasNext is false when the total is unknown; for
 * skip 20, take 10, total 35 it is true.
 */
package com.dortedex.vmsapi

data class PaginationResult<ResultType>(
    val result: ResultType,
    val paginationData: PaginationData?
) {
    override fun toString(): String = "PaginationResult.Data($result, $paginationData)"

    data class PaginationData(val skip: Int, val take: Int, val total: Int? = null) {
        fun hasNext(): Boolean =
            total?.let { skip + take < it } ?: false

        override fun toString(): String = "PaginationData(skip: $skip, take: $take, total: $total)"
    }
}

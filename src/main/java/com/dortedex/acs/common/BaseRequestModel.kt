package com.dortedex.acs.common

/**
 * Interface declaring the request model.
 *
 */
interface BaseRequestModel {
    /**
     * Execute api request.
     *
     * @return The result code of the request.
     */
    fun execute(): Int
}

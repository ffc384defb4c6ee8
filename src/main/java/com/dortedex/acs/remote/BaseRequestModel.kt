/*
 * Defines a request that runs synchronously and returns an integer status code.
 */
package com.dortedex.acs.remote

interface BaseRequestModel {
    fun execute(): Int
}

/*
 * Request payload pairing a device serial number with a client public key.
 */
package com.dortedex.lib.remoteaccess.accws.data

data class TurnCredentialsRequestBody(val SerialNumber: String, val ClientPublicKey: String)

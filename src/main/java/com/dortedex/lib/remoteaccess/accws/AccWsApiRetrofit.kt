/*
 * Retrofit generates the implementation; the returned Call sends nothing until it is executed or
 * enqueued.
 */
package com.dortedex.lib.remoteaccess.accws

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The cloud web service's calls that go through Retrofit. */
internal interface AccWsApiRetrofit {
    /**
     * Relative path, so it is resolved against the Retrofit instance's base URL.
     */
    @POST("1.0/Client/GetDeviceSignalChannel")
    fun getTurnCredentials(@Body requestBody: TurnCredentialsRequestBody): Call<TurnCredentials>
}

/*
 * Holds the object type returned, non-null, by the cameraStationsInOrganization field.
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.ObjectType

class CameraStationsPayload {
    companion object {
        val type: ObjectType = ObjectType.Builder("CameraStationsPayload").build()
    }
}

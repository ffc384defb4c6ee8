/*
 * Holds the object type whose id and version are selected for each capability.
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.ObjectType

class CapabilityItem {
    companion object {
        val type: ObjectType = ObjectType.Builder("CapabilityItem").build()
    }
}

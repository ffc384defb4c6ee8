/*
 * Holds the CameraStation object type used by the compiled query selections.
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.ObjectType

class CameraStation {
    companion object {
        val type: ObjectType = ObjectType.Builder("CameraStation").build()
    }
}

/*
 * Filters stations by capability ID. Leaving the field Absent omits it from the request, unlike
 * Present(null).
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.Optional

data class CameraStationFilterInput(
    val capabilityIds: Optional<List<CapabilityItemId?>?> = Optional.Absent
)

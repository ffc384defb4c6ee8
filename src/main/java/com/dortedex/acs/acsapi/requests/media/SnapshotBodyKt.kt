@file:JvmName("SnapshotBodyKt")

package com.dortedex.acs.acsapi.requests.media

import com.dortedex.lib.data.Version

/**
 * Constant specifying minimum version of the API to support resolution parameter.
 */
val PREFERRED_RESOLUTION_REQUIRE_API = Version(major = 2, minor = 30)

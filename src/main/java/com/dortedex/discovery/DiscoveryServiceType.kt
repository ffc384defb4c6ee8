/*
 * Maps a discovered mDNS service type string onto one of a fixed set of service kinds, falling
 * back to UNKNOWN when nothing fits.
 */
package com.dortedex.discovery

enum class DiscoveryServiceType(val serviceType: String) {
    VIDEO("_axis-video._tcp"),
    AUDIO("_axis-audiorelay._tcp"),
    NVR("_axis-nvr._tcp"),
    TV("_axis-companion-tv._tcp"),
    ACS_SERVER("_acsp-server._tcp"),
    UNKNOWN("UNKNOWN"),
    ;

    companion object {
        private val serviceTypeValuesMap = values().associateBy { it.serviceType }

        fun from(discoveredType: String?): DiscoveryServiceType {
            return if (discoveredType == null) {
                UNKNOWN
            } else {
                // Keeps every entry whose type occurs anywhere within the input; when several
                // match, the alphabetically smallest key wins, and no match gives UNKNOWN.
                serviceTypeValuesMap
                    .filter { (type, _) -> discoveredType.contains(type) }
                    .toSortedMap() // get classes in alphabetical order
                    .run { if (isEmpty()) UNKNOWN else getOrDefault(firstKey(), UNKNOWN) } ?: UNKNOWN
            }
        }
    }
}

/*
 * Groups the blue and green ColorFamily values into one extra scheme.
 */
package com.dortedex.acs.ui.theme

data class ExtendedColorScheme(
    val blue: ColorFamily,
    val green: ColorFamily
)

/*
 * Maps an item count to one of nine fixed MultiviewLayoutConfig values by taking the first range
 * that contains the count.
 */
package com.dortedex.acs.navigation.views.splitview

import com.dortedex.lib.multiview.MultiviewLayoutConfig

object LayoutGenerator {
    /**
     * Null, negative and any count above 15 match no range and fall to the 4,4,4,4 config; for
     * example, 6 matches 5..6.
     */
    fun create(size: Int?): MultiviewLayoutConfig {
        return when (size) {
            in (0..2)  -> MultiviewLayoutConfig(1, 2, 2, 1)
            3          -> MultiviewLayoutConfig(1, 3, 3, 1)
            4          -> MultiviewLayoutConfig(1, 4, 2, 2)
            in (5..6)  -> MultiviewLayoutConfig(2, 3, 3, 2)
            in (7..8)  -> MultiviewLayoutConfig(2, 4, 4, 2)
            in (9..10) -> MultiviewLayoutConfig(2, 5, 5, 2)
            in (11..12) -> MultiviewLayoutConfig(2, 6, 6, 2)
            in (13..15) -> MultiviewLayoutConfig(3, 5, 5, 3)
            else       -> MultiviewLayoutConfig(4, 4, 4, 4)
        }
    }
}

/*
 * Describes one multiview item by unique id, display name and integer type, plus an optional
 * handler for extra stream info that defaults to null.
 */
package com.dortedex.lib.multiview

import com.dortedex.lib.multiview.stream.AdditionalInfoHandler

interface ViewItemInfo {
    /**
     * Unique identifier for the view item.
     */
    val id: Long

    /**
     * Name of the view item.
     */
    val name: String

    /**
     * View item type (see [ViewItemType]).
     */
    val viewItemType: Int

    /**
     * Handler to provide additional stream info.
     */
    val additionalInfoHandler: AdditionalInfoHandler?
        get() = null
}

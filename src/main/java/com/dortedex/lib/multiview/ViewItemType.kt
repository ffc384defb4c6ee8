/*
 * Kinds of item a multiview can show: stream, web page or door lock.
 */
package com.dortedex.lib.multiview

enum class ViewItemType {
    STREAM,
    WEB_PAGE,
    DOOR_LOCK,
}

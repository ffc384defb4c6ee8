package com.dortedex.acs.data

/**
 * Names the kinds of view as compile-time string constants. View's name() and viewItemType never
 * read viewType; they decide by which parameter object is non-null.
 */
object ViewType {
    const val ROOT = "RootFolder"
    const val FOLDER = "Folder"
    const val VIDEO_SOURCE = "VideoSource"
    const val SPLIT = "Split"
    const val WEB_PAGE = "WebPage"
    const val HOTSPOT = "Hotspot"
    const val PROXY_WEB_PAGE = "ProxyWebPage"
    const val EMPTY = "Empty"
    const val LABEL = "Label"
    const val SEQUENCE = "Sequence"
    const val DEVICE = "Device"
    const val MAP = "Map"
}

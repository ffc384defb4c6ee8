package com.dortedex.lib.multiview

/** One item of a multiview grid: a stream, a web page or a door lock, described by its info. */
interface ViewItemResource {
    val viewItemInfo: ViewItemInfo
}

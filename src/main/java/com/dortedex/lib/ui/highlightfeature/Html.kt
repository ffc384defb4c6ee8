/*
 * Private holder for the line-break tag, visible only inside this file.
 */
package com.dortedex.lib.ui.highlightfeature

private object Html {

    const val SINGLE_LINE_BREAK = "<br>"
}

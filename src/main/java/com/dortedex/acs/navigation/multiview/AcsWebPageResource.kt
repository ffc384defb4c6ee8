/*
 * Wraps a View as a web page resource, giving the view itself as item info and its URL as text, or
 * an empty string when there is no URL.
 */
package com.dortedex.acs.navigation.multiview

import com.dortedex.acs.data.View
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.webpage.WebPageResource

class AcsWebPageResource(private val view: View) : WebPageResource {

  override val viewItemInfo: ViewItemInfo get() {
    return view
  }

  override val webPageUrl: String get() {
    return view.webPageParameters?.url?.toString() ?: ""
  }

}

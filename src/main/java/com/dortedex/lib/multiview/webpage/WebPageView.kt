/*
 * configure puts the resource's name in the label and loads its URL, with JavaScript on, into the
 * WebView; both views are found by id on first use, so the layout holding them must be inflated
 * before configure is called.
 */
package com.dortedex.lib.multiview.webpage

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import com.dortedex.lib.multiview.R

/** A multiview tile that shows a web page under its name. */
class WebPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val webView by lazy { findViewById<WebView>(R.id.web_view) }
    private val nameView by lazy { findViewById<TextView>(R.id.name) }

    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webPageResource: WebPageResource) {
        nameView.text = webPageResource.viewItemInfo.name
        // A plain WebViewClient makes links open inside this WebView rather than in another app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(webPageResource.webPageUrl)
    }
}

package com.dortedex.lib.multiview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.lib.multiview.webpage.WebPageResource
import com.dortedex.lib.multiview.webpage.WebPageView

/** Holds a web page tile; a tap on its overlay is reported as a click on the item. */
internal class WebPageViewViewHolder(
    private val webPageView: WebPageView,
    private val listener: MultiviewAdapter.MultiviewItemClickListener?,
) : RecyclerView.ViewHolder(webPageView), View.OnClickListener {

    private var webPageResource: WebPageResource? = null

    init {
        itemView.findViewById<View>(R.id.web_page_overlay).setOnClickListener(this)
    }

    fun configure(webPageResource: WebPageResource) {
        this.webPageResource = webPageResource
        webPageView.configure(webPageResource)
    }

    override fun onClick(view: View) {
        webPageResource?.let { listener?.onItemClicked(it.viewItemInfo, null) }
    }
}

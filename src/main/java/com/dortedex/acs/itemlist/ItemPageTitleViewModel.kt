/*
 * Holds the observable page header text; setupTitle stores the page title after addAxisDot has
 * processed it with the given resources.
 */
package com.dortedex.acs.itemlist

import android.content.res.Resources
import android.text.SpannableString
import androidx.databinding.ObservableField
import com.dortedex.acs.extensions.addAxisDot

class ItemPageTitleViewModel {

    val itemListTitle: ObservableField<SpannableString> = ObservableField()

    fun setupTitle(titleItem: PageListTitleItem, resources: Resources) {
        itemListTitle.set(addAxisDot(titleItem.pageTitle, resources))
    }
}

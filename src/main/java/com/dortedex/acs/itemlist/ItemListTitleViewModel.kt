/*
 * Holds the observable header text for a list title row; setupTitle replaces it with the result of
 * sizeUpFirstLetter applied to the item's title.
 */
package com.dortedex.acs.itemlist

import android.text.SpannableString
import androidx.databinding.ObservableField
import com.dortedex.acs.extensions.sizeUpFirstLetter

class ItemListTitleViewModel {

    val itemListTitle: ObservableField<SpannableString> = ObservableField()

    fun setupTitle(titleItem: ListTitleItem) {
        itemListTitle.set(sizeUpFirstLetter(titleItem.listTitle))
    }
}

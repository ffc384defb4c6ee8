/*
 * Copies an inline message item's text into an observable field for data binding.
 */
package com.dortedex.acs.itemlist

import androidx.databinding.ObservableField

class ItemInlineMessageViewModel {
    val message = ObservableField<String>()

    fun setupMessage(messageItem: InlineMessageItem) {
        message.set(messageItem.message)
    }
}

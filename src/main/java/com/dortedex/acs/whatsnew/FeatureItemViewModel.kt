/*
 * Adapts a Feature for display. Description and image pass straight through, while the title is
 * styled by addAxisColorToDots using the application's resources.
 */
package com.dortedex.acs.whatsnew

import android.graphics.drawable.Drawable
import android.text.SpannableString
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.extensions.addAxisColorToDots

class FeatureItemViewModel(private val feature: Feature) {
    val title: SpannableString
        get() {
            val title = feature.title
            val resources = AcsApplication.getContext().resources
            return addAxisColorToDots(title, resources)
        }
    val description: String
        get() = feature.description
    val image: Drawable?
        get() = feature.image
}

/*
 * Parcelable name and URL pair that Android components can pass in bundles or intents.
 */
package com.dortedex.acs.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WebPageParameters(var name: String, var url: String): Parcelable

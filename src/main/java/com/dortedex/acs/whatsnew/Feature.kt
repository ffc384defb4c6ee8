/*
 * Holds a title, description and optional image as one immutable value.
 */
package com.dortedex.acs.whatsnew

import android.graphics.drawable.Drawable

/**
 * The image defaults to null, so callers may omit it.
 */
data class Feature(val title: String, val description: String, val image: Drawable? = null)

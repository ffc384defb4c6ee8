package com.dortedex.acs.extensions

import android.content.res.Resources
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.core.content.res.ResourcesCompat
import com.dortedex.acs.R

/**
 * This will transform [text] into a SpannableString with the Axis dot
 * styling for visual rendering of product–models/Axis branding.
 * The receiver is not used.
 *
 * @param text, Text to append the dot to.
 * @param resources, Resources handle.
 * @return SpannableString with all Axis dot properties.
 */
internal fun <SpannableString> SpannableString.addAxisDot(
    text: String,
    resources: Resources
): android.text.SpannableString {
    // Fully qualified because the type parameter named SpannableString shadows the import here.
    // The dot is always the last character, so the span is length - 1 until length.
    val spannableString = android.text.SpannableString("$text${AxisDotProperties.DOT}")
    spannableString.setSpan(
        ForegroundColorSpan(resources.dotColor()),
        spannableString.length - AxisDotProperties.POSITION_OFFSET,
        spannableString.length,
        0
    )
    spannableString.setSpan(
        RelativeSizeSpan(AxisDotProperties.DOT_PROPORTION_SIZE),
        spannableString.length - AxisDotProperties.POSITION_OFFSET,
        spannableString.length,
        0
    )
    return spannableString
}

/**
 * This will transform [text] into a SpannableString adding
 * the Axis dot color and sizing to the rendering of dots ('.').
 * The receiver is not used.
 *
 * @param text, Text whose dots are styled.
 * @param resources, Resources handle.
 * @return SpannableString with all Axis dot properties.
 */
internal fun <SpannableString> SpannableString.addAxisColorToDots(
    text: String,
    resources: Resources
): android.text.SpannableString {
    // Fully qualified because the type parameter named SpannableString shadows the import here.
    val spannableString = android.text.SpannableString(text)
    var offset = 0
    // indexOf with a String matches "." literally, not as a regex.
    var dotIndex = text.indexOf(AxisDotProperties.DOT, offset)
    // Each search starts one past the previous dot, so adjacent dots are each styled. The loop
    // ends when indexOf returns -1.
    while (dotIndex != -1) {
        spannableString.setSpan(
            ForegroundColorSpan(resources.dotColor()),
            dotIndex,
            dotIndex + AxisDotProperties.POSITION_OFFSET,
            0
        )
        spannableString.setSpan(
            RelativeSizeSpan(AxisDotProperties.DOT_PROPORTION_SIZE),
            dotIndex,
            dotIndex + AxisDotProperties.POSITION_OFFSET,
            0
        )

        // Look for the next dot and so on
        dotIndex = text.indexOf(AxisDotProperties.DOT, dotIndex + AxisDotProperties.POSITION_OFFSET)
    }
    return spannableString
}

/**
 * This will transform [text] into a SpannableString with the first letter
 * sized up for clean rendering.
 *
 * @return SpannableString with the first letter sized up.
 */
internal fun sizeUpFirstLetter(text: String): SpannableString {
    val spannableString = SpannableString(text)
    // Skipped for empty text, where a span ending at 1 would exceed the length and setSpan would
    // throw.
    if (spannableString.isNotEmpty()) {
        spannableString.setSpan(
            RelativeSizeSpan(AxisDotProperties.FIRST_LETTER_PROPORTION_SIZE),
            0,
            AxisDotProperties.POSITION_OFFSET,
            0
        )
    }
    return spannableString
}

/**
 * Resolved with a null theme, so theme attributes in the color resource are not applied.
 */
private fun Resources.dotColor() = ResourcesCompat.getColor(
    this,
    R.color.app_accent_icon,
    null
)

package com.dortedex.lib.ui.highlightfeature

import kotlin.reflect.KProperty

/**
 * Manages the creation of the Html text content of the balloon. This is expected to be used with
 * the `by` delegate keyword, for example:
 * ```
 *     fun onStart() {
 *         val text by HighlightTextContent(
 *             title,
 *             "Some subtext",
 *             "Some action text"
 *         )
 *
 *         tooltip =
 *             HighlightFeature(
 *                 description = text,
 *                 ...
 *             )
 *     }
 * ```
 *
 * @constructor Create a content object
 * @param [title] The title of the balloon. Will always display.
 * @param [subtext] A description of the highlight and it's usage
 * @param [actionText] Custom text to suggest how to dismiss the balloon, shown in small print
 * below the subtext.
 *
 * @see [HighlightTextContent.getValue]
 */
class HighlightTextContent @JvmOverloads constructor(
    private val title: String,
    private val subtext: String? = null,
    private val actionText: String? = null,
) {

    /**
     * Provides a custom get function that returns an Html string. The string will vary depending
     * on what parameters have been provided in the constructor.
     *
     * @param thisRef The balloon that the [HighlightTextContent] will be delegated to.
     * @param property The delegated property.
     */
    operator fun getValue(thisRef: HighlightFeature, property: KProperty<*>): String {
        val bodyText = subtext ?: ""
        // A second break is added only when subtext precedes the action text.
        val breakLine = (subtext?.let { "<br>" } ?: "")
        val footerText = actionText?.let { "$breakLine<br><small>$actionText</small>" } ?: ""

        // Title "T", subtext "S" and action "A" give <h2>T</h2>S<br><br><small>A</small>. Without
        // subtext this is <h2>T</h2><br><small>A</small>. With only a title it is <h2>T</h2>.
        return "<h2>$title</h2>$bodyText$footerText"
    }
}

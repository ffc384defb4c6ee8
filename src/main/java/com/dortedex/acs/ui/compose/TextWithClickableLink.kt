/*
 * Builds styled Compose text in which a plain lead-in is followed by a link that opens a URL when
 * tapped, shown in the theme's link colour and in semi-bold.
 */
package com.dortedex.acs.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import com.dortedex.acs.ui.theme.linkTextColor

/**
 * Creates an AnnotatedString with [textBeforeLink] followed by [linkDisplayText] as a clickable hyperlink
 * that opens [url].
 *
 * @return An AnnotatedString ready to be used for example in a Text composable.
 */
@Composable
fun textWithClickableLink(
    textBeforeLink: String,
    linkDisplayText: String,
    url: String,
): AnnotatedString {
    // A single space is always appended after textBeforeLink, so "Read" and "terms" give "Read
    // terms" with only "terms" clickable. An empty lead-in still leaves a leading space.
    return buildAnnotatedString {
        // Add the text before the link
        append("$textBeforeLink ")

        // Add the link text inside a link annotation
        withLink(
            LinkAnnotation.Url(
                url = url,
                styles = TextLinkStyles(
                    style = SpanStyle(
                        color = linkTextColor(),
                        fontWeight = FontWeight.SemiBold
                    )
                ),
            )
        ) {
            // Only this text carries the URL annotation and the link style.
            append(linkDisplayText)
        }
    }
}

/*
 * Maps the highlight kit's alignment and padding onto Balloon's builder and show calls.
 */
package com.dortedex.lib.ui.extensions

import android.view.View
import com.dortedex.lib.ui.highlightfeature.HighlightAlignment
import com.dortedex.lib.ui.highlightfeature.HighlightPadding
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.showAlignBottom
import com.skydoves.balloon.showAlignEnd
import com.skydoves.balloon.showAlignStart
import com.skydoves.balloon.showAlignTop

/** Shows [balloon] on the side of this view that [alignment] names. */
fun View.showBalloon(balloon: Balloon, alignment: HighlightAlignment) {
    post {
        when (alignment) {
            HighlightAlignment.TOP -> showAlignTop(balloon)
            HighlightAlignment.BOTTOM -> showAlignBottom(balloon)
            HighlightAlignment.START -> showAlignStart(balloon)
            HighlightAlignment.END -> showAlignEnd(balloon)
        }
    }
}

/** Points the arrow at the anchor: a balloon above its anchor has its arrow at the bottom. */
fun Balloon.Builder.setArrowAlignment(alignment: HighlightAlignment): Balloon.Builder =
    setArrowOrientation(
        when (alignment) {
            HighlightAlignment.TOP -> ArrowOrientation.BOTTOM
            HighlightAlignment.BOTTOM -> ArrowOrientation.TOP
            HighlightAlignment.START -> ArrowOrientation.END
            HighlightAlignment.END -> ArrowOrientation.START
        }
    )

fun Balloon.Builder.setPadding(padding: HighlightPadding): Balloon.Builder =
    setPaddingLeft(padding.start)
        .setPaddingTop(padding.top)
        .setPaddingRight(padding.end)
        .setPaddingBottom(padding.bottom)

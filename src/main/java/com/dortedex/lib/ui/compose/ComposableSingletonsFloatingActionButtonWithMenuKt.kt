/*
 * Holds an empty lazy-list item content lambda, created once and shared by every use.
 */
package com.dortedex.lib.ui.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$FloatingActionButtonWithMenuKt` {
    /** Empty list item content. */
    internal val `lambda$-127873524`: @Composable LazyItemScope.() -> Unit = {
    }
}

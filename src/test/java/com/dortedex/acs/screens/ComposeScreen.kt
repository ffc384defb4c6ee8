package com.dortedex.acs.screens

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/**
 * Test helper: reads the texts a Compose screen shows, and taps or types into its nodes, through
 * the semantics tree of the Compose views under [root] (the app's own composables, no test rule).
 */
class ComposeScreen(private val root: View) {

    private fun composeRoots(view: View = root): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return composeRoots().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun textOf(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }
            ?: node.config.getOrNull(SemanticsProperties.EditableText)?.text

    /** The texts shown, in tree order. */
    fun texts(): List<String> = nodes().mapNotNull { textOf(it) }.filter { it.isNotBlank() }

    /** Taps the nearest clickable node at or above the node that shows [text]. */
    fun tap(text: String) {
        var node: SemanticsNode? = nodes().firstOrNull { textOf(it) == text } ?: error("No node shows \"$text\"")
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: error("Nothing to tap at \"$text\"")
    }

    /** The first text field, or the first one that is described as [description]. */
    fun field(description: String? = null): SemanticsNode? = nodes().firstOrNull {
        it.config.getOrNull(SemanticsActions.SetText) != null &&
            (description == null || description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())
    }

    /** Types [text] into [field]. */
    fun type(text: String, field: SemanticsNode? = field()) {
        (field ?: error("No text field")).config[SemanticsActions.SetText].action?.invoke(androidx.compose.ui.text.AnnotatedString(text))
    }
}

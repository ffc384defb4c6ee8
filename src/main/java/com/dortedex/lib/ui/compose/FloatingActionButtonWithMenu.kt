/*
 * Draws a circular main action button that either fires its only option directly or toggles an
 * animated list of labelled, smaller option buttons stacked above it. The list is shown only while
 * `expanded` is true. Every option gets a wrapped callback that calls the caller's handler and
 * then collapses the list. The main icon's rotation follows the same flag. A preview places three
 * options at the bottom-end corner of a full-size box.
 */
package com.dortedex.lib.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.times
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun FloatingActionButtonWithMenu(
    modifier: Modifier = Modifier,
    items: List<FABButtonItem>,
    onFabItemClicked: (FABButtonItem) -> Unit,
    fabSize: Dp = 56.dp,
    fabContent: ImageVector = Icons.Default.Add,
    fabColor: Color = MaterialTheme.colorScheme.primary,
    fabContentColor: Color = contentColorFor(fabColor),
    fabOptionBackgroundColor: Color = MaterialTheme.colorScheme.onSurface,
    fabOptionTextColor: Color = MaterialTheme.colorScheme.surface,
    enabled: Boolean = true,
    optionsEnabled: Boolean = true,
    testTag: String = "fabWithMenu",
    fabContentDescription: String = "Floating Action Button with Menu",
    fabMenuExpandLabel: String = "Expand menu",
    fabMenuCollapseLabel: String = "Collapse menu",
) {
    // Local remembered state. It is changed only by a main-button click that toggles it or by an
    // option click that sets it to false, and it resets to collapsed if this composable leaves the
    // composition.
    var expanded by remember { mutableStateOf(false) }

    // Animates between 0 and 45 degrees whenever `expanded` flips, so the default plus icon turns
    // into a cross while the menu is open.
    val rotation: Float by animateFloatAsState(
        targetValue = if (expanded) 45f else 0f,
        label = "Main fab rotation",
    )

    // Because the column is top-arranged and the list comes before the button, options appear
    // above the main button. End alignment lines up the right edges of both.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End,
    ) {
        // The offset lambdas receive the list's full height, so a 200px-tall list enters from
        // 100px lower and leaves toward the same spot while fading.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(initialAlpha = 0f) + slideInVertically(initialOffsetY = { it / 2 }),
            exit = fadeOut(targetAlpha = 0f) + slideOutVertically(targetOffsetY = { it / 2 }),
        ) {
            // Options are spaced 20dp apart. That spacing also applies before the trailing empty
            // item.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.End,
            ) {
                // Items are read by index from the caller's list. The caller's handler runs before
                // the menu collapses, so the handler sees the menu still open.
                items(items.size) { index ->
                    val item = items[index]
                    FABMenuItem(
                        item = item,
                        onFabItemClicked = {
                            onFabItemClicked(it)
                            expanded = false
                        },
                        parentFabSize = fabSize,
                        enabled = optionsEnabled,
                        fabColor = fabColor,
                        fabContentColor = fabContentColor,
                        fabItemBackgroundColor = fabOptionBackgroundColor,
                        fabItemTextColor = fabOptionTextColor,
                    )
                }
                // The empty item has no height, so the gap it adds above the main button is
                // exactly one 20dp spacing.
                item {} // Empty item to combine space between option items and opened fab icon
            }
        }
        // `enabled` only blocks the click action here; the button itself is still drawn and
        // clickable. With exactly one item, that item fires without expanding. With zero or
        // several items, `singleOrNull` yields null and the menu toggles instead.
        FloatingActionButton(
            onClick = {
                if (!enabled) return@FloatingActionButton
                items.singleOrNull()?.let { onFabItemClicked(it) } ?: run { expanded = !expanded }
            },
            modifier = Modifier
                .size(fabSize)
                .testTag(testTag)
                .semantics(mergeDescendants = false) {
                    // The click label names the state the next click leads to: expand while
                    // collapsed, collapse while open.
                    contentDescription = fabContentDescription
                    onClick(
                        label = if (!expanded) fabMenuExpandLabel else fabMenuCollapseLabel,
                        action = {
                            if (enabled) {
                                items.singleOrNull()?.let { onFabItemClicked(it) } ?: run { expanded = !expanded }
                            }
                            enabled
                        }
                    )

                },
            shape = CircleShape,
            containerColor = fabColor,
            contentColor = fabContentColor,
        ) {
            Icon(
                imageVector = fabContent,
                contentDescription = null,
                modifier = Modifier.graphicsLayer {
                    // The rotation is applied in the graphics layer, so changes in the animated
                    // value redraw the icon without relaying it out.
                    rotationZ = rotation
                },
            )
        }
    }
}

@Composable
private fun FABMenuItem(
    item: FABButtonItem,
    onFabItemClicked: (FABButtonItem) -> Unit,
    parentFabSize: Dp,
    enabled: Boolean,
    fabColor: Color,
    fabContentColor: Color,
    fabItemBackgroundColor: Color,
    fabItemTextColor: Color,
    fabSizeScale: Float = 0.75f,
) {
    // The end padding centres the smaller circle under the main button. With a 56dp parent and a
    // scale of 0.75, the circle is 42dp and the padding is (0.25 × 56) / 2 = 7dp, which puts the
    // circle's centre 28dp from the right edge, just as for the main button.
    val modifier = Modifier
        .padding(
            start = 0.dp,
            top = 0.dp,
            end = ((1 - fabSizeScale) * parentFabSize) / 2,
            bottom = 0.dp,
        )
        .alpha(if (enabled) 1f else 0.75f)
        .clickable(
            enabled = enabled,
            onClick = { onFabItemClicked(item) },
        )
        .semantics(mergeDescendants = true) { }

    // Places the label chip to the left of the option circle with a 10dp gap, both centred
    // vertically.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = item.label,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(color = fabItemBackgroundColor)
                .padding(8.dp),
            color = fabItemTextColor,
            style = MaterialTheme.typography.labelLarge,
        )
        // The circle's size scales with the main button, so changing `fabSize` resizes every
        // option circle too.
        Box(
            modifier = Modifier
                .size(parentFabSize * fabSizeScale)
                .background(
                    color = fabColor,
                    shape = CircleShape,
                ),
        ) {
            Icon(
                imageVector = item.icon,
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center),
                tint = fabContentColor,
            )
        }
    }
}

/**
 * Only a preview; its click handler does nothing, so choosing an option simply collapses the menu.
 */
@Preview(showBackground = true)
@Composable
private fun FloatingActionButtonWithMenuPreview() {
    Box(modifier = Modifier.fillMaxSize()) {
        FloatingActionButtonWithMenu(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp),
            items = listOf(
                FABButtonItem(
                    id = "1",
                    icon = Icons.Default.Add,
                    label = "Add",
                ),
                FABButtonItem(
                    id = "2",
                    icon = Icons.Default.Delete,
                    label = "Remove",
                ),
                FABButtonItem(
                    id = "3",
                    icon = Icons.Default.Create,
                    label = "Rename",
                ),
            ),
            onFabItemClicked = { },
        )
    }
}

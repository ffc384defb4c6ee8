package com.dortedex.lib.ui.compose.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dortedex.lib.ui.R

/**
 * A composable function that displays an actionable information layout. It includes an icon, title, description,
 * disclaimer text, and actionable buttons. This layout is typically used to convey information to users and to provide
 * them with actions they can take.
 *
 * @param modifier The [Modifier] to be applied to the layout.
 * @param icon The composable function that defines the icon to be displayed.
 * @param title The composable function that defines the title text to be displayed.
 * @param disclaimer The composable function that defines the disclaimer text to be displayed.
 * @param description The composable function that defines the description text to be displayed.
 * @param actions The composable function that defines the actionable buttons to be displayed.
 */
@Composable
fun ActionableInformationLayout(
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit = {},
    title: @Composable () -> Unit = {},
    disclaimer: @Composable () -> Unit = {},
    description: @Composable () -> Unit,
    actions: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Both MinHeightSpacer calls use weight 1, so free height is split evenly above the text
        // block and above the actions. For example, 100dp free gives 50dp + 16dp at each spot.
        MinHeightSpacer(minHeight = 16.dp)

        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            icon()

            // ProvideTextStyle reaches only Text calls that take their style from LocalTextStyle.
            // A textAlign passed directly to Text overrides it.
            ProvideTextStyle(value = MaterialTheme.typography.titleMedium.copy(
                textAlign = TextAlign.Center,
            )) {
                title()
            }

            // The alpha is applied to the current content color, so the description stays in the
            // theme's hue but is dimmer than the title.
            ProvideTextStyle(value = MaterialTheme.typography.bodyMedium.copy(
                color = LocalContentColor.current.copy(alpha = 0.8f),
                textAlign = TextAlign.Center,
            )) {
                description()
            }
        }

        // Keeps at least 16dp between the description and the disclaimer/actions block, even when
        // the layout is compressed.
        MinHeightSpacer(minHeight = 16.dp)

        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This style sets no center alignment, unlike title and description, so a disclaimer
            // Text is start-aligned unless it sets its own textAlign.
            ProvideTextStyle(value = MaterialTheme.typography.bodyMedium.copy(
                color = LocalContentColor.current.copy(alpha = 0.38f),
            )) {
                disclaimer()
            }

            // The start alignment lines up the buttons' left edges. This Column is as wide as its
            // widest button and is itself centered by the outer Column.
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                actions()
            }
        }
    }
}

/**
 * A composable function that displays an binary actionable information layout. It includes an icon, title,
 * description, disclaimer text, and two actionable buttons. This layout is typically used to convey information and
 * provide two actions for user interaction.
 *
 * @param modifier The [Modifier] to be applied to the layout.
 * @param icon The [Int] resource ID of the icon to be displayed.
 * @param title The [String] representing the title text to be displayed.
 * @param description The [String] representing the description text to be displayed.
 * @param disclaimer The optional [String] representing the disclaimer text to be displayed.
 * @param positiveButtonText The [String] representing the text for the positive action button.
 * @param cancelButtonText The [String] representing the text for the cancel action button.
 * @param positiveAction The callback function for the positive action button.
 * @param cancelAction The callback function for the cancel action button.
 */
@Composable
fun BinaryActionInfoSheet(
    modifier: Modifier = Modifier,
    icon: Int,
    title: String,
    description: String,
    disclaimer: String? = null,
    positiveButtonText: String,
    cancelButtonText: String,
    positiveAction: () -> Unit,
    cancelAction: () -> Unit
) {
    // The icon is drawn with a null content description, so accessibility services treat it as
    // decorative.
    ActionableInformationLayout(
        modifier = modifier,
        icon = {
            Icon(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(100.dp),
            )
        },
        title = {
            Text(
                text = title,
                textAlign = TextAlign.Center,
            )
        },
        disclaimer = {
            disclaimer?.let {
                // When disclaimer is null nothing is emitted, so the spacedBy(16.dp) gap above the
                // buttons disappears too.
                Text(
                    text = it,
                    textAlign = TextAlign.Center,
                )
            }
        },
        description = {
            Text(
                text = description,
                textAlign = TextAlign.Center,
            )
        },
        actions = {
            RoundedButton(
                onClick = positiveAction,
                text = positiveButtonText
            )

            RoundedButton(
                onClick = cancelAction,
                text = cancelButtonText
            )
        }
    )
}

/**
 * Composable button with rounded shape used for internal composables.
 *
 * @param modifier Modifier to be applied to the button.
 * @param onClick Callback when the button is clicked.
 * @param colors Colors to be applied to the button.
 * @param textStyle Text style to be applied to the button's text.
 * @param text Text to be displayed in the button.
 */
@Composable
private fun RoundedButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    textStyle: TextStyle = MaterialTheme.typography.labelMedium,
    text: String,
) {
    Button(
        onClick = onClick,
        modifier = modifier.defaultMinSize(minWidth = 200.dp),
        shape = RoundedCornerShape(5.dp),
        colors = colors
    ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.CenterVertically),
            textAlign = TextAlign.Center,
            style = textStyle
        )
    }
}

/**
 * Internal spacer that adjusts its height based on the [minHeight] parameter.
 */
@Composable
private fun ColumnScope.MinHeightSpacer(
    minHeight: Dp,
    weight: Float = 1f,
) {
    // The weighted spacer takes a share of the Column's leftover height, and the fixed spacer
    // below it keeps at least minHeight. When the parent height is unbounded, the weighted spacer
    // gets no extra room and only minHeight remains.
    Spacer(modifier = Modifier.weight(weight = weight))
    Spacer(modifier = Modifier.height(height = minHeight))
}

/**
 * Preview function for [BinaryActionInfoSheet].
 */
@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun PreviewBinaryActionInfoSheet() {

    val context = LocalContext.current

    MaterialTheme {
        BinaryActionInfoSheet(
            modifier = Modifier,
            icon = R.drawable.ic_installed,
            title = context.getString(R.string.title),
            description = context.getString(R.string.confirm_dialog_description),
            disclaimer = context.getString(R.string.confirm_dialog_disclaimer),
            positiveButtonText = context.getString(R.string.confirm),
            cancelButtonText = context.getString(R.string.cancel),
            positiveAction = {},
            cancelAction = {}
        )
    }
}

/**
 * Both callbacks are no-ops, so the buttons do nothing in this preview.
 */
internal val binaryActionInfoSheetPreviewContent: @Composable () -> Unit = {
    BinaryActionInfoSheet(
        Modifier.background(color = MaterialTheme.colorScheme.background),
        android.R.drawable.arrow_up_float,
        "Turn on microphone",
        "The microphone is needed for talking to visitors through a camera or door station",
        "This can be changed later in the mobile phone settings.",
        "Allow",
        "Deny",
        {},
        {}
    )
}

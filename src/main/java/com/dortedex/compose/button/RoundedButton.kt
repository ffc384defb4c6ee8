/*
 * Draws a Material 3 button with a fixed 40 dp height, 5 dp rounded corners and a single centered
 * text label. Colors default to the theme's primary and onPrimary pair and the text style defaults
 * to labelLarge; callers can override both.
 */
package com.dortedex.compose.button

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun RoundedButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    colors: ButtonColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary
    ),
    textStyle: TextStyle = MaterialTheme.typography.labelLarge,
    text: String
) {
    // The fixed height is chained after the caller's modifier, so any padding or width the caller
    // passes still applies.
    Button(
        onClick = onClick,
        modifier = modifier.height(40.dp),
        shape = RoundedCornerShape(5.dp),
        colors = colors
    ) {
        // Button content runs in a row scope, so align centers the label vertically within the
        // button's height.
        Text(
            text = text,
            modifier = Modifier.align(Alignment.CenterVertically),
            textAlign = TextAlign.Center,
            style = textStyle
        )
    }
}


@Preview
@Composable
private fun PreviewRoundedButton() {
    RoundedButton(onClick = {}, text = "Button")
}

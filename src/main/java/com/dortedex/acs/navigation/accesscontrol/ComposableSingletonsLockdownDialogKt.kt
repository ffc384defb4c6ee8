/*
 * Supplies the lockdown dialog's confirm label, cancel label and shield icon as ready-made
 * composable lambdas, plus a preview that renders the dialog with a sample zone. Each lambda is an
 * object property, so it is built once and every read returns the same instance.
 */
package com.dortedex.acs.navigation.accesscontrol

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.dortedex.acs.R

/** Shared composable lambdas used by the lockdown dialog and its preview. */
internal object ComposableSingletonsLockdownDialogKt {
  /**
   * The RowScope receiver lets this lambda fill a button's content slot directly. The label comes
   * from a string resource at composition time, so it follows the current locale.
   */
  internal val ButtonConfirmText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.access_control_lockdown_dialog_confirm))
  }

  /**
   * The colour is taken explicitly from the current MaterialTheme's onSurface, rather than left to
   * the button's default content colour.
   */
  internal val TextButtonCancelText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.button_cancel), color = MaterialTheme.colorScheme.onSurface)
  }

  /**
   * A null contentDescription makes accessibility services skip the icon. The 32 dp size and the
   * primary tint come from the current theme, so the icon follows theme changes.
   */
  internal val ShieldIcon: @Composable () -> Unit = {
    Icon(
      imageVector = ImageVector.vectorResource(R.drawable.outline_shield_24),
      contentDescription = null, // Decorative icon
      modifier = Modifier.size(32.dp),
      tint = MaterialTheme.colorScheme.primary,
    )
  }

  /**
   * The sample zone has five doors: two PERIMETER and three INSIDE, with four LOCKED and one
   * UNLOCKED. This gives the dialog a mix of both types and both statuses. Both callbacks are
   * empty, so confirming or dismissing in the preview does nothing.
   */
  internal val LockdownDialogPreview: @Composable () -> Unit = {
    LockdownDialog(
      zone =
        Zone(
          id = "z1",
          name = "First floor",
          doors =
            listOf(
              ZoneDoor(
                id = "d1",
                name = "Entrance",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKED,
              ),
              ZoneDoor(
                id = "d2",
                name = "Side Door",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKED,
              ),
              ZoneDoor(
                id = "d3",
                name = "Office",
                type = ZoneDoorType.INSIDE,
                status = ZoneDoorStatus.LOCKED,
              ),
              ZoneDoor(
                id = "d4",
                name = "Meeting Room",
                type = ZoneDoorType.INSIDE,
                status = ZoneDoorStatus.UNLOCKED,
              ),
              ZoneDoor(
                id = "d5",
                name = "Storage",
                type = ZoneDoorType.INSIDE,
                status = ZoneDoorStatus.LOCKED,
              ),
            ),
        ),
      onDismiss = {},
      onConfirm = {},
    )
  }
}

/*
 * Holds three shared composables for the radar video item: a white right-pointing arrow and two
 * identical 24dp refresh icons. Each is a val in an object, so every read returns the same stored
 * lambda.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$ExoRadarVideoItemKt` {
  /**
   * No size modifier is set, so Icon falls back to its default size instead of the explicit 24dp
   * used below.
   */
  internal val `lambda-1`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
      contentDescription = "",
      tint = Color.White
    )
  }
  /**
   * A null content description marks the icon as decorative for accessibility, and with no tint it
   * takes the surrounding content color.
   */
  internal val `lambda-2`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = null,
      modifier = Modifier.size(24.dp)
    )
  }
  /**
   * This has the same content as lambda-2 but is a separate instance, so changing one leaves the
   * other as it is.
   */
  internal val `lambda-3`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = null,
      modifier = Modifier.size(24.dp)
    )
  }
}

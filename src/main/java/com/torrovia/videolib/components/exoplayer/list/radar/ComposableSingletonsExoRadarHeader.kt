/*
 * Holds one shared composable for the radar package that draws a white, 24dp, auto-mirrored back
 * arrow, stored once in an object so its lambda instance is reused.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$ExoRadarHeaderKt` {
  /**
   * This matches the playlist package's back arrow in icon, size and tint, but it is a separate
   * copy, so edits to one do not reach the other.
   */
  internal val `lambda-1`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "",
      modifier = Modifier.size(24.dp),
      tint = Color.White
    )
  }
}

/*
 * Supplies a white Material close icon as a composable lambda, leaving size to Icon's default.
 */
package com.torrovia.videolib.components.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val videoListCloseIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "", tint = Color.White)
}

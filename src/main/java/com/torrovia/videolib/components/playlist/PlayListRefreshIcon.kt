/*
 * Draws a refresh icon with no content description. Its tint comes from a shared long holder, and
 * converting the long to ULong keeps its bits as Color's packed value.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import kotlin.jvm.internal.Ref

@Composable
fun PlayListRefreshIcon(color: Ref.LongRef) {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = null,
        // The captured value is the packed Color value itself
        tint = Color(color.element.toULong()),
    )
}

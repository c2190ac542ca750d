package com.torrovia.videolib.components.browser.topbar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.video.R

/**
 * Scan icon comes from an app vector drawable, not the Material icon set.
 */
internal val lambda1: @Composable () -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.qr_code_scanner),
        contentDescription = "scan"
    )
}

internal val lambda2: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "clear"
    )
}

/**
 * Reuses the Clear glyph for stop; only the "stop" content description tells it apart from the
 * clear icon for accessibility services.
 */
internal val lambda3: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "stop"
    )
}

internal val lambda4: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "refresh"
    )
}

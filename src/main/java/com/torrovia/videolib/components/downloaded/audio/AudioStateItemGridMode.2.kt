package com.torrovia.videolib.components.downloaded.audio

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R

/**
 * Pause icon at 24dp. Being private at top level, this name is visible only in this file and
 * cannot clash.
 */
private val lambda1: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.pause_circle_24dp_ffffff),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
}

/**
 * Play icon with a null content description, so accessibility services treat it as decorative.
 */
private val lambda2: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.play_circle_24dp_ffffff),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
}

/*
 * Holds a composable lambda that draws a white 24 dp lock icon loaded from the app's vector
 * drawables, so callers can pass it wherever a slot is expected.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R

internal val lockClosedIcon: @Composable () -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.lock_close_24dp_ffffff),
        contentDescription = "",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

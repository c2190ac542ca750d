/*
 * Draws a translucent black label, lifted 60dp above the centre of the available space. It shows
 * `duration` as a formatted time and, beneath it, the signed `delta` in brackets. The delta is red
 * when negative and green otherwise.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.ext.toVideoDurationStr
import kotlin.math.abs

@Composable
fun DraggingTime(
    delta: Long,
    duration: Long,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = (-60).dp)
                .background(color = Color.Black.copy(alpha = 0.5f), shape = RoundedCornerShape(4.dp))
                .padding(4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // The sign is chosen separately and only the magnitude is passed to
            // `toVideoDurationStr`, so the formatter never sees a negative value. For example,
            // -5000 becomes "[-" + 5000.toVideoDurationStr() + "]", and zero gets a "+".
            val deltaStr = "[" + (if (delta < 0) "-" else "+") + abs(delta).toVideoDurationStr() + "]"

            Text(
                duration.toVideoDurationStr(),
                color = Color.White,
                fontSize = 18.sp
            )
            Text(
                deltaStr,
                color = if (delta < 0) Color.Red else Color.Green,
                fontSize = 16.sp
            )
        }
    }
}

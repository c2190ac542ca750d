/*
 * Shows a quality number as an outlined tag. "P" is appended to the number, and the border and
 * text are drawn in the theme's primary colour.
 */
package com.torrovia.videolib.components.text

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Quality tag: 720 shows as "720P". */
@Composable
fun QualityUi(quality: Int) {
    // The colour is read once so the border and the text share exactly the same colour.
    val color = MaterialTheme.colorScheme.primary
    // The number is printed as given, so 0 shows as "0P".
    Text(
        "${quality}P",
        modifier = Modifier
            .border(1.dp, color, RoundedCornerShape(4.dp))
            .padding(horizontal = 3.dp),
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 14.sp
    )
}

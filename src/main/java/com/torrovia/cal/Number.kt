/*
 * Draws one round calculator key colored by its label, shows the label as text or a backspace icon
 * for "DEL", and reports the label when tapped.
 */
package com.torrovia.cal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.torrovia.video.R

/**
 * Size only scales the label and icon, so the caller's modifier should give the key the same size.
 */
@Composable
fun Number(
    modifier: Modifier,
    numStr: String,
    size: Dp,
    onClick: (String) -> Unit
) {
    // Both colors start unassigned and every when branch sets each exactly once, which Kotlin
    // checks.
    val textColor: Color
    val bgColor: Color
    // Operators are orange, digits and the point dark gray, everything else light gray
    when (numStr) {
        "+", "\u00D7", "\u00F7", "=", "-" -> {
            textColor = Color.White
            bgColor = Color(0xFFF0A70A)
        }
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "." -> {
            textColor = Color.White
            bgColor = Color(0xFF333333)
        }
        else -> {
            textColor = Color.Black
            bgColor = Color(0xFFA5A5A5)
        }
    }
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(bgColor)
            .clickable {
                // The label is passed back unchanged, so the caller decides what each key does.
                onClick(numStr)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Only the exact label "DEL" shows the icon, and that label becomes its content
        // description.
        if (numStr != "DEL") {
            // Font size follows the key size: 80.dp gives 48.sp.
            Text(
                text = numStr, textAlign = TextAlign.Center,
                fontSize = (size.value * 0.6).sp,
                color = textColor,
                maxLines = 1,
                modifier = Modifier.align(Alignment.Center)
            )
        } else {
            Icon(
                painter = painterResource(R.drawable.backspace), contentDescription = numStr,
                modifier = Modifier
                    .size(0.5f * size)
                    .align(Alignment.Center),
                tint = textColor
            )
        }
    }
}

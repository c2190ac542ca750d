/*
 * Two overloads draw a small clickable tab chip and differ only in how the leading icon is given:
 * a drawable resource id tinted with the content colour, or a caller composable drawn as it is.
 * Both build the same modifier chain. A selected tab gets a rounded fill of the colour at half
 * alpha with white content, and an unselected one gets a 1dp rounded border in the colour. Icon
 * and text are each optional, and if both are null only the empty padded, clickable row is left.
 */
package com.torrovia.videolib.components.radar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RadarTabItem(
    selected: Boolean,
    text: String?,
    @DrawableRes iconRes: Int?,
    color: Color,
    onClick: () -> Unit
) {
    // The selected branch overwrites this to white, so the icon tint and the text switch together
    // with the background.
    var contentColor = color
    var modifier = if (selected) {
        contentColor = Color.White
        Modifier
            .padding(horizontal = 4.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.5f))
    } else {
        Modifier
            .padding(horizontal = 4.dp)
            .border(1.dp, color, RoundedCornerShape(4.dp))
    }
    // Because clickable comes after the outer horizontal padding, the 4dp side margin does not
    // respond to taps. The 24dp minimum height includes the final 4dp inner padding.
    modifier = modifier
        .clickable(onClick = onClick)
        .heightIn(min = 24.dp)
        .padding(4.dp)
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        if (iconRes != null) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = "",
                modifier = Modifier.size(14.dp),
                tint = contentColor
            )
        }
        if (text != null) {
            Text(
                text = text,
                color = contentColor,
                fontSize = 13.sp,
                lineHeight = 14.sp
            )
        }
    }
}

@Composable
fun RadarTabItem(
    selected: Boolean,
    text: String?,
    icon: @Composable (() -> Unit)?,
    color: Color,
    onClick: () -> Unit
) {
    var contentColor = color
    var modifier = if (selected) {
        contentColor = Color.White
        Modifier
            .padding(horizontal = 4.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.5f))
    } else {
        Modifier
            .padding(horizontal = 4.dp)
            .border(1.dp, color, RoundedCornerShape(4.dp))
    }
    modifier = modifier
        .clickable(onClick = onClick)
        .heightIn(min = 24.dp)
        .padding(4.dp)
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // This icon is not tinted with contentColor, so it keeps the caller's colours in both
        // states.
        if (icon != null) {
            icon()
        }
        if (text != null) {
            // maxLines = 1 holds this label to one line, which the resource-id overload does not
            // do.
            Text(
                text = text,
                color = contentColor,
                fontSize = 13.sp,
                lineHeight = 14.sp,
                maxLines = 1
            )
        }
    }
}

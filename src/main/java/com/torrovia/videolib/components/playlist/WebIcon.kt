/*
 * Draws a site's icon from IconCache for the given url. If no icon is cached, it shows the first
 * character of the url's domain, obtained through UrlKit, centred in a gray-bordered circle.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torrovia.videolib.core.webview.IconCache
import com.torrovia.videolib.kit.UrlKit

@Composable
fun WebIcon(url: String, modifier: Modifier = Modifier.size(24.dp)) {
    // A null bitmap means no cached icon and selects the text fallback below. That fallback is
    // always 24 dp and does not use modifier.
    val bitmap: ImageBitmap? = IconCache.getIconLocalBitmap(url)
    bitmap?.let { imageBitmap->
        Image(
            bitmap = imageBitmap,
            contentDescription = "icon",
            modifier = modifier
        )
    } ?: Text(
        text = UrlKit.getDomainFirstChar(url),
        modifier = Modifier
            .size(24.dp)
            .border(
                1.dp,
                Color.Gray,
                CircleShape
            ),
        textAlign = TextAlign.Center
    )
}

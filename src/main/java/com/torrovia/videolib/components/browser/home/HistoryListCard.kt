/*
 * Builds a home-page card from HistoryState.historyListTrim. It has a header with a title and an
 * arrow that calls onClickMore, followed by up to five rows, each showing an icon, the title and
 * the URL. Tapping a row sends its URL to the given engine's onGo. The text color follows the
 * optional animated color, or the surrounding content color when none is given, while URLs always
 * use colorLink.
 */
package com.torrovia.videolib.components.browser.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.color.colorLink
import com.torrovia.videolib.components.playlist.WebIcon
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.core.webview.WebViewEngine

/**
 * Home-page card with the last visited sites (one page per site); a tap opens the page, the arrow
 * opens the history page. Nothing shows while there is no history.
 */
@Composable
fun HistoryListCard(
    engine: WebViewEngine,
    colorAni: State<Color>?,
    cardBgColor: Color,
    onClickMore: () -> Unit
) {
    // Read as state, so the card recomposes whenever the trimmed history list changes.
    val list = HistoryState.historyListTrim.value
    // Returns before any layout, so empty history leaves no blank card or padding behind.
    if (list.isEmpty()) return
    // Reading colorAni.value here subscribes this card to the animation, so it recomposes as the
    // color animates; null falls back to LocalContentColor.
    val textColor = colorAni?.value ?: LocalContentColor.current

    // Modifier order matters: the first 12dp padding is an outer margin outside the rounded
    // background, and the 8dp after it is inner spacing.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(12.dp)
            .background(color = cardBgColor, shape = RoundedCornerShape(5.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                modifier = Modifier.weight(1f),
                text = LangState.getString(R.string.history),
                fontSize = 14.sp,
                color = textColor,
            )
            // Sized to 24dp so the header row stays close to the height of its text.
            IconButton(modifier = Modifier.size(24.dp), onClick = onClickMore) {
                Icon(Icons.AutoMirrored.Filled.ArrowForward, "to history", tint = textColor)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // At most five rows are shown; with eight entries, the first five appear and the rest are
        // reached through the arrow. Each row is clipped to 4dp corners before clickable, so the
        // ripple follows the rounded shape.
        list.take(5).forEach { webUrl ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .clickable { engine.onGo(webUrl.url) }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                WebIcon(webUrl.url)
                Spacer(modifier = Modifier.width(8.dp))
                // weight(1f) gives the text column the width left after the icon, so long titles
                // and URLs are cut to one line with an ellipsis.
                Column(Modifier.weight(1f)) {
                    Text(webUrl.title, fontSize = 14.sp, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(webUrl.url, fontSize = 12.sp, color = colorLink, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/*
 * Renders one search result, a SearchWebUrlItem, as a card with its title above its link. Each is
 * one line that scrolls as a marquee when it is too long. Tapping or long-pressing either line
 * calls onClick with the title and the link, so the caller gets both gestures the same way. Below
 * a divider, two equal-width buttons act only on the link. Copy sends it to SysKit.copyToClipboard
 * with DownloadEngine.appContext, and edit writes it into SearchState.inputText. The caller's
 * modifier is applied first on the outer card, before the padding, sizing and background set here.
 */
package com.torrovia.videolib.components.browser.searchmode

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.webview.SearchState
import com.torrovia.videolib.kit.SysKit

/**
 * onClick always gets its arguments in the order title, link. link is read again on each
 * recomposition, so a new item passed in shows up at once.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SearchUrlResultItem(link: SearchWebUrlItem, modifier: Modifier = Modifier, onClick: (String, String) -> Unit) {
    ElevatedCard(elevation = CardDefaults.elevatedCardElevation(3.dp), shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(MaterialTheme.colorScheme.background), modifier = modifier
        .padding(2.dp)
        .wrapContentHeight()
        .fillMaxWidth()
        .background(MaterialTheme.colorScheme.surfaceDim)) {
        // The title uses titleSmall and one line. basicMarquee only scrolls when the text is wider
        // than the space it has.
        Text(
            text = link.title, modifier = Modifier
                .padding(8.dp)
                .padding(bottom = 0.dp)
                .basicMarquee()
                .combinedClickable(onClick = {
                    onClick(link.title, link.link)
                }, onLongClick = {
                    onClick(link.title, link.link)
                })
                .fillMaxWidth(), maxLines = 1, style = MaterialTheme.typography.titleSmall
        )
        // The link line uses the same handlers as the title. combinedClickable comes after the
        // padding, so taps on the 8dp padding around either line do not trigger onClick.
        Text(text = link.link, modifier = Modifier
            .padding(8.dp)
            .padding(top = 0.dp)
            .basicMarquee()
            .combinedClickable(onClick = {
                onClick(link.title, link.link)
            }, onLongClick = {
                onClick(link.title, link.link)
            })
            .fillMaxWidth(), maxLines = 1, style = MaterialTheme.typography.labelMedium)

        Divider(thickness = 0.5.dp, color = Color.Gray)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier
            .padding(end = 10.dp, bottom = 3.dp)
            .clip(shape = RoundedCornerShape(10.dp))
            .fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth()) {
                // Each of the two buttons has weight 0.5f, so each gets half the row. Copy uses
                // the link only, not the title.
                TextButton(
                    onClick = { SysKit.copyToClipboard(DownloadEngine.appContext, link.link) },
                    shape = CircleShape,
                    modifier = Modifier.weight(0.5f),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Icon(imageVector = ImageVector.vectorResource(R.drawable.copy), contentDescription = "Copy")
                }
                // Edit sets SearchState.inputText to the link. Nothing else happens, so onClick is
                // not called and the page is not opened.
                TextButton(
                    onClick = { SearchState.inputText = link.link },
                    shape = CircleShape,
                    modifier = Modifier.weight(0.5f),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Icon(imageVector = Icons.Filled.Edit, contentDescription = "Edit")
                }
            }
        }
    }
}

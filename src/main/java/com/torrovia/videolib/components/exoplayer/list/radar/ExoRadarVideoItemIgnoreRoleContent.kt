/*
 * Emits one lazy list row for the link at the given index: a full-width card with 8dp side padding
 * showing its ignore role, then a 4dp gap, or nothing when the link has no ignore role.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrovia.videolib.core.webview.hidewebview.Link

/** Lazy list item that shows a card for links carrying an ignore role. */
@Composable
internal fun ExoRadarVideoItemLinkGroup(
    items: List<Link>,
    index: Int,
) {
        val item = items[index]
        // Kept in a local so the null check below still holds inside the card's content lambda.
        val ignoreRole = item.ignoreRole
        if (ignoreRole != null) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                content = { ExoRadarVideoItemIgnoreRoleCardContent(item, ignoreRole) },
            )
            Spacer(modifier = Modifier.height(4.dp))
        }
    }

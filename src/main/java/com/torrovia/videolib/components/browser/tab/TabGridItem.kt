/*
 * Renders one cell of the tab grid as a tappable card, optionally topped with a red count badge.
 * The caller invokes the instance with a grid index; the matching TabInfo's tagId looks up its
 * fragment in WebViewEngine. The card is tinted when that fragment is the engine's current one,
 * and its body is delegated to TabCardContent. The badge sums the media lists held by the
 * fragment's urlParser.
 */
package com.torrovia.videolib.components.browser.tab

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.videolib.core.webview.TabInfo
import com.torrovia.videolib.core.webview.WebViewEngine

/**
 * 多标签页的GridItem
 */
class TabGridItem(
    private val items: List<TabInfo>,
    private val webViewEngine: WebViewEngine, // tab管理器
    private val onNavBack: () -> Unit,
    private val defaultImg: State<Any?>
) {
    /**
     * The index must lie within items, since items[index] throws for anything outside that range.
     */
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val webViewParams = items[index]
        // If the engine has no fragment for this tagId, or that fragment has no view model, the
        // cell emits nothing at all.
        val webViewFragment = webViewEngine.getWebViewFragment(webViewParams.tagId) ?: return
        val myViewModel = webViewFragment.myViewModel ?: return
        // Only the tab whose fragment equals the engine's current fragment gets the primary color;
        // every other tab keeps the default card container color.
        val isSelected = webViewFragment == webViewEngine.getCurrentWebViewFragment()
        val color =
            if (isSelected) MaterialTheme.colorScheme.primary else CardDefaults.cardColors().containerColor
        // Keying remember on the engine, the tab info and the callback builds a new click handler
        // whenever any of them changes, and reuses the same one across other recompositions.
        val clickAction = remember(webViewEngine, webViewParams, onNavBack) {
            TabClickAction(webViewEngine, webViewParams, onNavBack)
        }

        Box(modifier = Modifier.padding(8.dp)) {
            Card(modifier = Modifier.clip(CardDefaults.shape).clickable(onClick = clickAction),
                colors = CardDefaults.cardColors(containerColor = color)) {
                TabCardContent(myViewModel, defaultImg, webViewFragment, webViewEngine, webViewParams, onNavBack)
            }

            // A missing parser or list counts as zero, so 2 found videos and 1 audio give a badge
            // of 3, while no parser gives 0 and no badge.
            val videoSize = webViewFragment.urlParser?.foundVideoList?.size ?: 0
            val audioSize = webViewFragment.urlParser?.audioParser?.audioList?.size ?: 0
            val total = videoSize + audioSize

            // The badge sits in the same Box as the card, anchored bottom-end with a 24dp inset;
            // widthIn lets it widen past a circle for multi-digit counts.
            if (total > 0) {
                // 红色背景的数量角标
                Box(
                    modifier = Modifier
                        .padding(24.dp)
                        .height(24.dp)
                        .widthIn(min = 24.dp)
                        .clip(CircleShape)
                        .background(Color.Red)
                        .align(Alignment.BottomEnd)
                ) {
                    Text(
                        text = "${total}",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = 12.sp,
                        lineHeight = 14.sp
                    )
                }
            }
        }
    }
}

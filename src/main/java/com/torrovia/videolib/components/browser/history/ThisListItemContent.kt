/*
 * Renders one history entry in a lazy list. Tapping it opens the entry through
 * HistoryItemOpenAction, and a long press flips a per-item menu flag that is handed to
 * HistoryItemMenuContent. The row also shows a bookmark button and the visit time. When a search
 * keyword is present, the title and URL go through SearchState.toHighlight; otherwise they are
 * shown as plain text.
 */
package com.torrovia.videolib.components.browser.history

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.videolib.color.colorLink
import com.torrovia.videolib.components.playlist.WebIcon
import com.torrovia.videolib.components.downloaded.video.CreateTimeUi
import com.torrovia.videolib.core.webview.SearchState
import com.torrovia.videolib.data.room.WebUrl

/**
 * 历史记录列表中的一项：图标、标题、网址、书签按钮、菜单按钮和访问时间。
 * 点击打开网址，长按切换菜单状态。
 */
@Composable
fun LazyItemScope.ThisListItemContent(
    items: List<WebUrl>,
    index: Int,
    modifierRow: Modifier,
    onCloseHistoryPage: () -> Unit,
    modifierIcon: Modifier,
    kw: String?, // 搜索关键词；非空白时用于高亮
    domain: String?
) {
    // index must be a valid position in items, otherwise this lookup throws before anything is
    // drawn.
    val weburl = items[index]
    // Remembered per item, so each entry keeps its own menu flag across recompositions; every long
    // press inverts it.
    val menuState = remember { mutableStateOf(false) }
    // combinedClickable comes before padding, so the 8dp horizontal and 4dp vertical padding count
    // as part of the touch area.
    Column(
        modifier = modifierRow
            .combinedClickable(
                onLongClick = { menuState.value = !menuState.value },
                onClick = {
                    HistoryItemOpenAction(
                        onCloseHistoryPage = onCloseHistoryPage,
                        url = weburl
                    )()
                }
            )
            .padding(horizontal = 8.dp, 4.dp)
    ) {
        // The text column takes weight 1f, so it fills the width the icon, spacer and two buttons
        // leave.
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            /** url 图标 */
            WebIcon(weburl.url, modifierIcon)
            Spacer(modifier = Modifier.width(8.dp))
            //******************标题 + 网址，有搜索词时高亮**********************************************
            Column(
                modifier = Modifier
                    .weight(1f)
            ) {
                // A null, empty or whitespace-only keyword falls to the plain branch; only a
                // keyword with visible characters triggers highlighting.
                if (!kw.isNullOrBlank()) {
                    Text(
                        text = SearchState.toHighlight(kw, weburl.title),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // In this branch only the URL is capped at one line with an ellipsis; the
                    // title may wrap.
                    Text(
                        text = SearchState.toHighlight(kw, weburl.url),
                        fontSize = 12.sp,
                        color = colorLink,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    Text(
                        text = weburl.title,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    Text(
                        text = weburl.url,
                        fontSize = 12.sp,
                        color = colorLink,
                        maxLines = 1
                    )
                }
            }
            //******************标题 + 网址**********************************************
            BookmarkActionBtn(weburl)
            //************************右边菜单按钮***************
            IconButton({
                // Clicking the button builds the delete action for this entry and runs it at once,
                // while the button's content is the menu built from the same menuState and domain.
                HistoryItemDeleteAction(weburl)()
            }) {

                HistoryItemMenuContent(menuState, weburl, domain)()
            }
        }
        // The stored time is multiplied by 1000 as a Long, so a stored value of 90 reaches
        // CreateTimeUi as 90000.
        CreateTimeUi(weburl.time * 1000L, 0.dp)
    }
    // Emitted after the Column as a second child of the item, adding 1dp below each entry.
    Spacer(modifier = Modifier.height(1.dp))
}

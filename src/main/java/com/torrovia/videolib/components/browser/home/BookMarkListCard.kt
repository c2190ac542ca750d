/*
 * Renders a home-screen card that shows the first twelve bookmarks from BookmarkState in a
 * horizontally scrolling row, or nothing when there are no bookmarks. A header with a title and an
 * arrow button calls onNavToBookMark. A tap on an item calls onGo on the receiving WebViewEngine.
 * A long press vibrates and opens a dropdown for that item with delete, copy, edit and preview
 * entries, followed by the WebUrlLongClickMenu entries. Each item remembers its own menu and
 * edit-dialog flags, keyed by the bookmark id.
 */
package com.torrovia.videolib.components.browser.home

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CopyAll
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.color.colorLink
import com.torrovia.videolib.components.browser.bookmark.BookmarkEdit
import com.torrovia.videolib.components.playlist.WebIcon
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.BookmarkState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.kit.SysKit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * It is an extension on WebViewEngine so item clicks can call onGo directly. When colorAni is
 * null, every tinted text and icon falls back to LocalContentColor.current.
 */
@Composable
fun WebViewEngine.BookMarkListCard(
    colorAni: State<Color>?,
    backgroundColor: Color,
    onNavToBookMark: () -> Unit
){
    // The return comes before any layout, so an empty list emits no header, padding or background
    // at all.
    if(BookmarkState.bookMarkList.value.isEmpty())return

    // Padding is applied twice: the outer 12.dp is a margin outside the rounded background, and
    // the inner 8.dp spaces the content inside it.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(12.dp)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(5.dp)
            )
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            // weight(1f) gives the title all leftover width, which pushes the 24.dp arrow button
            // to the row's end.
            Text(
                modifier = Modifier.weight(1f),
                text = LangState.getString(R.string.bookmark),
                fontSize = 14.sp,
                color = colorAni?.value ?: LocalContentColor.current,
            )
            IconButton(
                modifier = Modifier.size(24.dp),
                onClick = onNavToBookMark,
            ) {
                Icon(
                    modifier = Modifier,
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = "to bookmark",
                    tint = colorAni?.value ?: LocalContentColor.current,
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        LazyRow(
            state = rememberLazyListState()
        ) {
            // take(12) caps the row at twelve items, and the header button is the only route to
            // the rest. The id-based key keeps each item's remembered flags with the same bookmark
            // when earlier items are deleted. Ids must be unique among these twelve, because
            // LazyRow rejects duplicate keys.
            items(BookmarkState.bookMarkList.value.take(12), key = { "bookmark_id_" + it.id }){ it ->
                var isShowMenu = remember { mutableStateOf(false) }
                var ctx = LocalContext.current
                // Each item gets its own interaction source, so pressing one item shows a ripple
                // only on that item.
                var interactionSource = remember { MutableInteractionSource() }
                var indication = ripple(
                    bounded = true,// false 全局波纹
                    radius = 56.dp,
                )
                // clip comes before combinedClickable so the bounded ripple stays inside the 4.dp
                // rounded corners. The padding comes after it, so the vertical padding is part of
                // the touch area.
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .combinedClickable(
                            interactionSource = interactionSource,
                            indication = indication,

                            onLongClick = {
                                SysKit.vibrate(ctx)
                                isShowMenu.value = true
                            },
                            onClick = { onGo(it.url) },
                        )
                        .padding(vertical = 6.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    WebIcon(
                        url = it.url,
                        modifier = Modifier.size(24.dp),
                    )

                    // A fixed 80.dp width with one ellipsized line gives every item the same
                    // width, whatever the title length.
                    Text(
                        modifier = Modifier.width(80.dp),
                        text = it.title,
                        fontSize = 12.sp,
                        color = colorAni?.value ?: LocalContentColor.current,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                    )

                    // This per-item flag is handed to BookmarkEdit together with the bookmark, and
                    // only the Edit menu entry below sets it to true.
                    var isShowEditAlert = remember { mutableStateOf(false) }
                    BookmarkEdit(isShowEditAlert, it)

                    // The menu is declared inside the item's Column, so it anchors to that item.
                    // isShowMenu, set by the long press, controls whether it is open.
                    DropdownMenu(
                            expanded = isShowMenu.value,
                            onDismissRequest = { isShowMenu.value = false },
                    ) {
                        // The menu is closed first, and then the deletion runs on an IO coroutine.
                        // The new CoroutineScope is not tied to composition, so it is not
                        // cancelled when the deleted item leaves the row.
                        DropdownMenuItem(
                            text = { Text(LangState.getString(R.string.delete_bookmark)) },
                            onClick = {
                                isShowMenu.value = false
                                CoroutineScope(Dispatchers.IO).launch {
                                    BookmarkState.delBookmark(it)
                                }
                            },
                            leadingIcon = { Icon(Icons.Filled.Delete, "") }
                        )
                        // The copy passes the localized copied text as the third argument, unlike
                        // the long-press copy in the preview entry.
                        DropdownMenuItem(
                            text = { Text(LangState.getString(R.string.copy)) },
                            onClick = {
                                SysKit.copyToClipboard(ctx, it.url, LangState.getString(R.string.copied))
                                isShowMenu.value = false
                            },
                            leadingIcon = { Icon(Icons.Filled.CopyAll, "") }
                        )
                        // Both flags are plain state writes, so the edit dialog opens and the menu
                        // closes on the same recomposition.
                        DropdownMenuItem(
                            text = { Text(LangState.getString(R.string.edit)) },
                            onClick = {
                                isShowEditAlert.value = true
                                isShowMenu.value = false
                            },
                            leadingIcon = { Icon(Icons.Filled.Edit, "") }
                        )

                        // This is a preview entry showing the title and URL. A tap on either the
                        // inner Column or the menu item calls onGo with the bookmark URL, and a
                        // long press on the text copies the URL.
                        DropdownMenuItem(
                            text = {
                                // long press copies the url, click opens it
                                Column(
                                    modifier = Modifier.combinedClickable(
                                        onLongClick = { SysKit.copyToClipboard(ctx, it.url) },
                                        onClick = { onGo(it.url) },
                                    ),
                                ) {
                                    Text(
                                        text = it.title,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The URL is drawn bold in colorLink and cut to one line,
                                        // so long URLs end with an ellipsis.
                                        Text(
                                            text = it.url,
                                            fontSize = 12.sp,
                                            color = colorLink,
                                            fontWeight = FontWeight.Bold,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                }
                            },
                            onClick = { onGo(it.url) },
                            leadingIcon = { WebIcon(it.url) }
                        )
                        // The WebUrlLongClickMenu entries are added to this same dropdown, sharing
                        // isShowMenu and the bookmark's URL and title, and any URL they choose is
                        // forwarded to onGo.
                        WebUrlLongClickMenu(isShowMenu, it.url, it.title,){ url -> onGo(url) }
                    }
                }
                // The 16.dp spacer is emitted inside each item's lambda, so the gap follows every
                // item, including the last.
                Spacer(modifier = Modifier.width(16.dp))
            }
        }

    }
}

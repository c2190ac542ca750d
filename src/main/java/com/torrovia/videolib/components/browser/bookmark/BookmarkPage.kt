/*
 * Renders the browser's bookmark screen: a top bar whose back button calls the caller's close
 * callback, above a scrolling list built from BookmarkState's bookmark list. Each row can open its
 * URL in the shared web view engine, copy the URL on a long press, open an edit view through
 * BookmarkEdit, or delete the bookmark on a background dispatcher. Leaving the page is always done
 * through onCloseBookmarkPage, which the caller supplies.
 */
package com.torrovia.videolib.components.browser.bookmark

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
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
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.webview.BookmarkState
import com.torrovia.videolib.kit.SysKit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 书签页面
 */
@Composable
fun BrowserBookmarkPage(onCloseBookmarkPage: () -> Unit) {
    // The top bar and the list get the same close callback, so the back button and tapping a
    // bookmark both leave the page the same way.
    Scaffold(topBar = { ThisTopBar(onCloseBookmarkPage) }) { innerPadding ->
        Box(Modifier.padding(innerPadding)) {
            List(onCloseBookmarkPage)
        }
    }
}

@Composable
private fun ThisTopBar(onCloseBookmarkPage: () -> Unit) {
    TopAppBar(
        title = { Text("书签") },
        navigationIcon = {
            IconButton(onClick = { onCloseBookmarkPage() }) {
                IconBack("返回浏览页")
            }
        }
    )
}

@Composable
private fun List(onCloseBookmarkPage: () -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        val list = BookmarkState.bookMarkList.value
        // Each key is the id with a bm_ prefix, so ids must be unique within the list, because
        // LazyColumn does not accept duplicate keys.
        items(
            list,
            key = { "bm_" + it.id }
        ) { item ->
            // id 为 -1 的是占位项，不显示
            if (item.id != -1) {
                // Because the items are keyed, this remembered flag stays with its own bookmark
                // when rows are added, removed or reordered.
                val isShowEdit = remember {
                    mutableStateOf(false)
                }
                // BookmarkEdit gets the same mutable flag that the edit button below sets to true.
                BookmarkEdit(isShowEdit, item)
                // A tap closes the bookmark page and then loads the URL in the shared web view
                // engine. Nothing loads if no engine exists. A long press copies the URL through
                // the application context and does not navigate.
                Row(
                    Modifier
                        .combinedClickable(
                            onClick = {
                                onCloseBookmarkPage()
                                DownloadEngine.webViewEngine?.onGo(item.url)
                            },
                            onLongClick = {
                                SysKit.copyToClipboard(DownloadEngine.appContext, item.url)
                            },
                        )
                        .background(CardDefaults.cardColors().containerColor)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    WebIcon(item.url, Modifier.size(24.dp))
                    Spacer(Modifier.width(8.dp))
                    // Weight 1f gives the title and URL the width that is left. Both are limited
                    // to one line, so the two buttons stay visible.
                    Column(Modifier.weight(1f)) {
                        Text(item.title, fontWeight = FontWeight.Bold, maxLines = 1)
                        Text(
                            item.url,
                            color = colorLink,
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    IconButton(onClick = {
                        isShowEdit.value = true
                    }) {
                        IconEdit("编辑")
                    }
                    // Deletion runs on the IO dispatcher, which keeps the storage work off the UI
                    // thread.
                    IconButton(onClick = {
                        MainScope().launch(Dispatchers.IO) {
                            BookmarkState.delBookmark(item)
                        }
                    }) {
                        IconClose("关闭")
                    }
                }
                // The 1 dp gap after each row leaves a thin separation between neighbouring rows.
                Spacer(Modifier.height(1.dp))
            }

        }
    }
}

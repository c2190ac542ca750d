/*
 * Renders a bookmark toggle icon button for one page. When the page's addedBookmark flag is set,
 * tapping deletes the stored bookmark found by URL. Otherwise tapping saves a new bookmark built
 * from the page's title and URL. Database work runs inside ioLaunch, while the toast is shown
 * right after launching, so it does not wait for the operation to finish.
 */
package com.torrovia.videolib.components.browser.history

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.torrovia.video.R
import com.torrovia.videolib.core.webview.Const
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.BookmarkState
import com.torrovia.videolib.data.room.Bookmark
import com.torrovia.videolib.data.room.WebUrl
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch

// 加入、删除书签按钮
@Composable
fun BookmarkActionBtn(webUrl: WebUrl) {
    // Both the icon and the click action follow the addedBookmark flag on the webUrl passed in.
    if (webUrl.addedBookmark) {
        // Keyed on webUrl, so the click lambda is recreated only when a webUrl unequal to the
        // previous one is passed.
        val delBookmark = remember(webUrl) {
            {
                ioLaunch {
                    // The bookmark is looked up again by URL; if none is found, nothing is deleted
                    // but the removal toast still shows.
                    val dbBookmark = BookmarkState.findBookmark(webUrl.url)
                    dbBookmark?.let { bookmark ->
                        BookmarkState.delBookmark(bookmark)
                    }
                }
                SysKit.toast(LangState.getString(R.string.bookmark_removed))
            }
        }

        IconButton(
            onClick = delBookmark
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_bookmark_added),
                contentDescription = null,
                modifier = Modifier.size(Const.webBottomBarIconSize),
            )
        }
    } else {
        val addBookmark = remember(webUrl) {
            {
                ioLaunch {
                    val bookmark = Bookmark(
                        title = webUrl.title,
                        url = webUrl.url
                    )
                    BookmarkState.addBookmark(bookmark)
                }
                SysKit.toast(LangState.getString(R.string.add_bookmark_success_text))
            }
        }

        IconButton(
            onClick = addBookmark
        ) {
            Icon(
                painter = painterResource(R.drawable.collect_btn_icon),
                contentDescription = null,
                modifier = Modifier.size(Const.webBottomBarIconSize),
            )
        }
    }
}

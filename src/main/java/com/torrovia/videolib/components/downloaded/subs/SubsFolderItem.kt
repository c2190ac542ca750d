/*
 * Card row for one public subtitle file, plus a suspend helper that deletes such a file and flips
 * dialog flags. Click handlers built by SubsDetailOpener and ShowMenuAction are remembered per key
 * instead of being recreated on each recomposition. The more button hosts MoreMenuButton, which
 * shares the card's menu flag.
 */
package com.torrovia.videolib.components.downloaded.subs

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.data.repository.SubsRepository
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.kit.withMain
import java.io.File

/**
 * 公共字幕的一行：名称、大小；点击打开字幕详情，更多菜单可重命名、删除
 */
@Composable
fun SubsFolderItem(file: File, activity: Activity?) {
    // The menu-open flag for this card, kept across recompositions.
    val isShowMenu = remember { mutableStateOf(false) }
    // Keyed on activity and file, so the click handler is rebuilt only when either one changes.
    Card(Modifier.fillMaxWidth().clickable(onClick = remember(activity, file) { SubsDetailOpener(activity, file) })) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Subtitles, null, Modifier.size(32.dp))
            Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                Text(file.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // File.length() is read during composition and returns 0 for a missing file.
                Text(file.length().toFileSizeStr(), fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
            }
            // The handler is keyed on the flag object, so it keeps pointing at this card's menu
            // state.
            IconButton(onClick = remember(isShowMenu) { ShowMenuAction(isShowMenu) }) {
                MoreMenuButton(isShowMenu, file)
            }
        }
    }
}

//删除公共字幕，然后显示删除成功
suspend fun Activity.deleteAndShowSuccess(
    file: File,
    isShow: MutableState<Boolean>,
    showSuccess: MutableState<Boolean>
) {
    // The delete suspends the caller. Only after it returns are the flags set on main: the dialog
    // closes, then the success indicator turns on.
    SubsRepository.deleteSubs(file)
    withMain {
        isShow.value = false
        showSuccess.value = true
    }
}

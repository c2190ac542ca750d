/*
 * Draws one folder card in the player's folder list and shows more detail the wider it is allowed
 * to be. The icon is always drawn, with a lock badge on top when the folder is locked. When
 * selected is true the card gets a green border. The tap hands the same FolderState back to
 * onClick.
 */
package com.torrovia.videolib.components.exoplayer.list.videostate

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.color.colorFolder
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.components.downloaded.folder.FolderMediaCountRow
import com.torrovia.videolib.components.exoplayer.list.fileSizeColor
import com.torrovia.videolib.components.exoplayer.list.itemColor
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.ext.toFileSizeIntStr

/**
 * 播放器列表中的一个文件夹；selected 表示正在播放的视频在这个文件夹（或其子文件夹）里。
 * 宽度不足 140dp 时只显示图标
 */
@Composable
fun ExoListFolderItem(
    folder: FolderState,
    selected: Boolean,
    widthDp: Int,
    onClick: (FolderState) -> Unit,
) {
    // clip comes before clickable so the ripple stays inside the rounded shape; when not selected,
    // the bare Modifier leaves the chain unchanged and no border is drawn.
    Card(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(CardDefaults.shape)
            .then(if (selected) Modifier.border(1.dp, colorSuccess, CardDefaults.shape) else Modifier)
            .clickable { onClick(folder) },
        colors = CardDefaults.cardColors().copy(
            containerColor = itemColor,
            contentColor = Color.White
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box {
                Icon(
                    painter = painterResource(R.drawable.folder_fill),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = colorFolder,
                )
                // isLock is read through .value during composition, so the badge follows that
                // holder's current value without needing a new FolderState.
                if (folder.isLock.value) {
                    Icon(
                        painter = painterResource(R.drawable.lock_close_24dp_ffffff),
                        contentDescription = null,
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.BottomEnd),
                        tint = Color.White,
                    )
                }
            }
            // Both limits are strict: 140 shows only the icon, 141 to 200 add the title, and 201
            // or more also add the media counts and total size.
            if (widthDp > 140) {
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    // The name is followed by sunCount in parentheses, such as Movies(3), and
                    // wraps to two lines before the ellipsis.
                    Text(
                        text = "${folder.folderName}(${folder.sunCount})",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    if (widthDp > 200) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            FolderMediaCountRow(folder)
                            Text(
                                text = folder.fileSizeTotal.toFileSizeIntStr(),
                                color = fileSizeColor,
                                fontSize = 12.sp,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}

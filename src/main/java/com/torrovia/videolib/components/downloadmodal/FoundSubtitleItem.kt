/*
 * Shows a full-width horizontal strip of subtitle choices for one video item, built from its
 * childSubtitleList. Each chip pairs a subtitle icon with the choice's name. The chip whose index
 * equals subtitleIndex is drawn at 0.9 alpha of the primary color and the others at 0.5. Tapping a
 * chip passes its list index to onChildSubTitleSelected, so selection state lives in the
 * VideoItem.
 */
package com.torrovia.videolib.components.downloadmodal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.videoitem.VideoItem

// 字幕项
@Composable
fun FoundSubTitleItem(
    videoItem: VideoItem,
) {
    // 字幕匹配项
    val childSubtitleList = videoItem.childSubtitleList
    // A null list renders nothing; past this point the list is non-null.
    if (childSubtitleList == null) {
        return
    }

    // 只有多于1个选项时才显示
    val size = childSubtitleList?.size ?: 0
    // With zero or one entry there is nothing to choose, so no row is drawn: a list of three shows
    // three chips, and a list of one shows none.
    if (size > 1) {
        // Items are keyed by uuid, so uuids must be unique within the list, while the position
        // index is what gets compared with subtitleIndex and sent on click.
        LazyRow(
            content = {
                itemsIndexed(
                    items = childSubtitleList,
                    key = { _, item -> item.uuid },
                ) { index, item ->

                    // 当前选中状态加深渲染
                    val alpha = if (videoItem.subtitleIndex == index) 0.9f else 0.5f

                    // 渲染
                    val modifier = Modifier
                        .padding(horizontal = 4.dp, vertical = 4.dp)
                        .widthIn(min = 60.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(color = MaterialTheme.colorScheme.primary.copy(alpha = alpha))
                        .padding(horizontal = 4.dp)
                        .clickable(onClick = {
                            // 标记选中状态
                            videoItem.onChildSubTitleSelected(index)
                        })

                    // Modifier order matters: the outer padding leaves a 4dp gap outside the
                    // rounded background, widthIn keeps each chip at least 60dp wide, and
                    // clickable comes last so it covers only the area inside the inner padding.
                    Column(
                        modifier = modifier,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            modifier = Modifier.size(24.dp),
                            imageVector = ImageVector.vectorResource(id = R.drawable.cc),
                            tint = Color.White,
                            contentDescription = ""
                        )
                        // This name is the chip's only label, since the icon has an empty
                        // description.
                        Text(
                            text = item.name,
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            },
            // 占满宽度
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
        )
    }
}

/*
 * Builds the rows of the subtitle management list: a header whose switch reflects and toggles the
 * player's subtitle visibility, two pass-through rows for downloaded subtitles and importing, a
 * section title, and a card for one subtitle file. All shared state lives in PlayerModel, which
 * every row reads and writes. The file card keeps no state of its own and reports a tap only
 * through its onSelected callback.
 */
package com.torrovia.videolib.components.exoplayer

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.player.PlayerModel
import java.io.File

//字幕管理：显示字幕开关
@Composable
fun LazyItemScope.subsItemHeader(playerModel: PlayerModel) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = LangState.getString(R.string.enable_subtitles),
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Bold,
        )
        // checked is read from playerModel.isShowSubs rather than held locally, and a toggle only
        // passes the new value to onSubsIconClick, so what the switch shows depends on the model
        // updating that field.
        Switch(
            checked = playerModel.isShowSubs,
            onCheckedChange = { playerModel.onSubsIconClick(it) }
        )
    }
}

//字幕管理：公共字幕库（已下载的字幕），点击选择其中一个
@Composable
fun LazyItemScope.subsItemList(playerModel: PlayerModel, subsOnline: List<File>) {
    // Passes the downloaded subtitle files through unchanged; counting and selection happen in
    // CommonSubsCountRow.
    CommonSubsCountRow(playerModel, subsOnline)
}

//字幕管理：从手机导入字幕
@Composable
fun LazyItemScope.subsItemFooter(playerModel: PlayerModel) {
    ImportSubsRow(playerModel)
}

//字幕管理：本视频导入过的字幕标题
@Composable
fun LazyItemScope.subsLocalTitle() {
    Column {
        HorizontalDivider()
        Text(
            text = LangState.getString(R.string.select_subtitles),
            modifier = Modifier.padding(vertical = 8.dp),
            fontWeight = FontWeight.Bold,
        )
    }
}

//公共字幕选择框中的一行：点击选中，右侧按钮预览
@Composable
fun SelectedSubsItem(file: File, onSelected: (File) -> Unit, activity: Activity?) {
    Card(modifier = Modifier
        .fillMaxWidth()
        .clickable { onSelected(file) }) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name and size column the space left beside the icon button, so
            // a long name wraps to at most five lines and then ends in an ellipsis instead of
            // pushing the button out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = file.name,
                    fontSize = 12.sp,
                    maxLines = 5,
                    overflow = TextOverflow.Ellipsis
                )
                // length() reads the size from disk on every recomposition and returns 0 for a
                // file that no longer exists, which is then formatted like any other size.
                Text(
                    text = file.length().toFileSizeStr(),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp
                )
            }
            // remember keyed on activity and file keeps the same action across recompositions and
            // rebuilds it only when either changes; the button has its own click, so previewing
            // does not also select the file.
            IconButton(onClick = remember(activity, file) { OpenSubsDetailAction(activity, file) }) {
                Icon(
                    painter = painterResource(R.drawable.preview),
                    contentDescription = LangState.getString(R.string.preview_subtitles),
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}

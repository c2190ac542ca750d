/*
 * Explains the three places a download can be saved. Each place is described by a PosItemData
 * holding an icon, a name and a map from tip text to detail text. The page lays these out as one
 * card per place inside a scrolling Scaffold, and a back arrow calls onBack. All texts come from
 * LangState.getString, and the list is rebuilt on each recomposition, so it follows the current
 * language.
 */
package com.torrovia.videoui.setting.download_location

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.components.browser.download_pos_guide.PosItemData
import com.torrovia.videolib.core.LangState

/**
 * 下载位置说明（Page.DownloadPosGuide，下载位置选择框的"如何选择"进入）：三种位置各一张卡片
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadPosGuidePage(onBack: () -> Unit) {
    // Order here is the order of the cards; each map holds one tip-to-detail pair.
    val items = listOf(
        PosItemData(
            R.drawable.folder_fill, LangState.getString(R.string.in_app),
            mapOf(LangState.getString(R.string.in_app_tips) to LangState.getString(R.string.only_view_in_app))
        ),
        PosItemData(
            R.drawable.folder_outline, LangState.getString(R.string.out_storage),
            mapOf(LangState.getString(R.string.out_storage_tips) to "")
        ),
        PosItemData(
            R.drawable.photo_album, LangState.getString(R.string.system_album),
            mapOf(LangState.getString(R.string.system_album_tips) to LangState.getString(R.string.quick_album_operations))
        ),
    )
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(LangState.getString(R.string.how_to_choose_download_location)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "back")
                }
            }
        )
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // One Card per place, each with 12dp padding outside and 12dp inside.
            items.forEach { item ->
                Card(Modifier.fillMaxWidth().padding(12.dp)) {
                    // Top alignment keeps the icon level with the bold name when the texts under
                    // it wrap to several lines.
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
                        // No content description, because the bold name next to it already says
                        // what the card is.
                        Icon(ImageVector.vectorResource(item.iconRes), null, Modifier.size(32.dp))
                        Spacer(Modifier.size(12.dp))
                        Column {
                            Text(item.name, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                            // mapOf keeps insertion order, so several tips would show in the order
                            // they were written.
                            item.map.forEach { (tip, detail) ->
                                Text(tip)
                                // Only details that are not empty get the smaller second line.
                                if (detail.isNotEmpty()) Text(detail, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

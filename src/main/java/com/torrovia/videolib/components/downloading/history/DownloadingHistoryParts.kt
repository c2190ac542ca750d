/*
 * Parts of the download history page: the top bar title, back button and menu, a sticky site
 * filter, a bridge to the list items, a disabled-history notice and a delete helper.
 * syncDownloadHistory must run before the sticky header can show anything. It fills groupInfoMap
 * with per-site counts and sortedList with the sites, and stickyHeaderContent draws nothing while
 * sortedList is empty. The selected site lives in the shared stickyTitleInfo state, which both the
 * chips and the item content receive.
 */
package com.torrovia.videolib.components.downloading.history

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.kit.withMain

@Composable
fun downloadingHistoryTitle() {
    Text(LangState.getString(R.string.download_history))
}

@Composable
fun downloadingHistoryNavigationIcon(onClose: () -> Unit) {
    IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
}

@Composable
fun downloadingHistoryActions(enableHistory: () -> Unit) {
    val isShowMenu = remember { mutableStateOf(false) }
    // The menu is composed inside the button so it anchors there.
    IconButton(onClick = { isShowMenu.value = true }) {
        Icon(Icons.Default.MoreVert, null)
        DownloadingHistoryPageMenu(isShowMenu, enableHistory)
    }
}

/**
 * 统计每个网站的记录数(groupInfoMap)，网站按记录数从多到少放进 sortedList，供吸顶的网站筛选栏使用
 */
suspend fun syncDownloadHistory(
    downloadHistory: List<DownloadEntity>,
    groupInfoMap: MutableMap<Any, Any>,
    sortedList: SnapshotStateList<Any>
) {
    // Counting runs in the caller's coroutine. Records whose delFromHistory is not 0 are skipped,
    // and URLs with no domain are dropped. For example, three records from site A and one from
    // site B give A=3 and B=1, listed as A then B.
    val counts = downloadHistory.filter { it.delFromHistory == 0 }
        .mapNotNull { UrlKit.getDomainFromUrlWithHttp(it.fromUrl) }
        .groupingBy { it }.eachCount()
    // Only the writes to the map and the snapshot list move to the main thread, since the UI reads
    // them.
    withMain {
        groupInfoMap.clear()
        groupInfoMap.putAll(counts)
        sortedList.clear()
        sortedList.addAll(counts.entries.sortedByDescending { it.value }.map { it.key })
    }
}

//吸顶栏：网站筛选，stickyTitleInfo 为选中的网站(null 为全部)
@Suppress("UNCHECKED_CAST")
@Composable
fun LazyItemScope.stickyHeaderContent(
    groupInfoMap: MutableMap<Any, Any>,
    stickyTitleInfo: MutableState<Any?>,
    sortedList: SnapshotStateList<Any>
) {
    if (sortedList.isEmpty()) return
    // The unchecked casts hold only when the map and list were filled by syncDownloadHistory, with
    // String sites and Int counts.
    with(WebSiteFilterHeader(groupInfoMap as Map<String, Int>, stickyTitleInfo, sortedList as SnapshotStateList<String>)) {
        Content()
    }
}

@Composable
fun LazyItemScope.downloadHistoryItemContent(list: List<DownloadEntity>, stickyTitleInfo: MutableState<Any?>, index: Int) {
    with(DownloadItemContent(list, stickyTitleInfo)) { Content(index) }
}

/**
 * 网站筛选：全部 + 每个网站(带数量)；再点选中的网站取消筛选
 */
@Composable
fun WebSiteChips(webSite: MutableState<Any?>, webSiteList: List<String>, map: Map<String, Int>) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // The All chip is selected when no site is chosen (null).
        FilterChip(
            selected = webSite.value == null,
            onClick = { webSite.value = null },
            label = `ComposableSingletons$FilterTabsKt`.lambda_1
        )
        webSiteList.forEach { site ->
            val selected = webSite.value == site
            // Tapping the selected site clears the filter back to null; tapping another site
            // selects it. A site missing from the map shows a count of 0.
            FilterChip(
                selected = selected,
                onClick = { webSite.value = if (selected) null else site },
                label = { Text("$site(${map[site] ?: 0})") },
                trailingIcon = if (selected) `ComposableSingletons$FilterTabsKt`.lambda_2 else null
            )
        }
    }
}

internal val allSitesChipLabel: @Composable () -> Unit = {
    Text(LangState.getString(R.string.all))
}

@Composable
fun DownloadHistoryDisableContent(padding: PaddingValues, enable: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(padding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(LangState.getString(R.string.download_history_disabled_notification))
        Button(onClick = enable, modifier = Modifier.padding(8.dp)) {
            Text(LangState.getString(R.string.enable_download_history))
        }
    }
}

/**
 * A suspend wrapper around VideoRepository.setStatusHistoryDel, so it must be called from a
 * coroutine.
 */
suspend fun deleteDownloadEntity(entity: DownloadEntity) {
    VideoRepository.setStatusHistoryDel(entity)
}

@Composable
fun MyIcon(@DrawableRes id: Int, contentDescription: String?) {
    Icon(painterResource(id), contentDescription)
}

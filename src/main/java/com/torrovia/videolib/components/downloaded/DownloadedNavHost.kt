/*
 * Hosts the navigation of the downloaded tab and draws a folder page as one lazy grid. Every
 * folder route pushes its own back-stack entry. FolderPage ignores the route argument and reads
 * FolderAction.currentFolderState, so what a page shows depends on that shared state being
 * switched when navigation happens. The grid puts full-width header rows (play history, filter
 * row, subtitles entry) above the sub-folders, followed by the files passed in.
 */
package com.torrovia.videolib.components.downloaded

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.audio.AudioStateItem
import com.torrovia.videolib.components.downloaded.audio.AudioStateItemGridMode
import com.torrovia.videolib.components.downloaded.filter.FilterRow
import com.torrovia.videolib.components.downloaded.folder.FolderBaseItem
import com.torrovia.videolib.components.downloaded.folder.FolderStateItemGridMode
import com.torrovia.videolib.components.downloaded.images.ImageStateItem
import com.torrovia.videolib.components.downloaded.images.ImageStateItemGridMode
import com.torrovia.videolib.components.downloaded.subs.SubsFolderDetail
import com.torrovia.videolib.components.downloaded.video.VideoStateItem
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.repository.DownloadState
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.data.repository.SubsRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.player.PlayHistoryState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.ViewMode

/**
 * 已下载标签页的导航：folder/{folderId} 为文件夹页(默认根目录)，common_subs 为公共字幕页。
 * 进入文件夹时 Entrance 的监听把它设为 FolderAction.currentFolderState，allFiles 是它(过滤后)的文件
 */
@Composable
fun DownloadedNavHost(allFiles: List<DownloadState>, navController: NavHostController, padding: PaddingValues) {
    // The start destination is the route pattern itself, so the first entry carries no real id and
    // folderId takes its default "0".
    NavHost(navController, startDestination = "folder/{folderId}", modifier = Modifier.fillMaxSize().padding(padding)) {
        composable(
            "folder/{folderId}",
            arguments = listOf(navArgument("folderId") { type = NavType.StringType; defaultValue = "0" })
        ) {
            // A sub-folder tap pushes "folder/<id>", so Back pops one folder level at a time. The
            // subtitles entry pushes the fixed common_subs route.
            FolderPage(allFiles, { navController.navigate("folder/${it.id}") }, { navController.navigate("common_subs") })
        }
        composable("common_subs") {
            SubsFolderDetail()
        }
    }
    // While isCheckMode is true, Back only leaves check mode. When it is false the handler is
    // disabled and Back goes to the other handlers.
    BackHandler(FolderAction.isCheckMode) { FolderAction.closeCheckedMode() }
}

@Composable
private fun FolderPage(allFiles: List<DownloadState>, onNavToFolder: (FolderState) -> Unit, onNavToSubs: () -> Unit) {
    // The lists below come from this shared state's flows, not from the folderId argument.
    val folder = FolderAction.currentFolderState
    // Every view mode other than ListMode is treated as grid.
    val isGrid = OptionsGet.downloadedViewMode != ViewMode.ListMode
    // A non-null filtered result means a filter is active. While filtering, sub-folders and the
    // subtitles entry are hidden, so only matching files show.
    val isFiltering = folder.filterFilesFlow.collectAsState().value != null
    val subFolders = if (isFiltering) emptyList() else folder.subFoldersFlow.collectAsState().value
    // Root is found by equality with FolderAction.root. It gates both the history card and the
    // subtitles entry.
    val isRoot = folder == FolderAction.root
    val history = PlayHistoryState.playHistoryList.collectAsState().value
    // Only the size of the subtitle list is used: it decides whether the entry shows and appears
    // in its label.
    val subsCount = SubsRepository.subsList.collectAsState().value.size

    // Grid mode fits as many 150dp columns as it can. For example, a 360dp width minus 16dp of
    // padding leaves 344dp, and (344+8)/(150+8) gives two columns. List mode is one full-width
    // column.
    LazyVerticalGrid(
        columns = if (isGrid) GridCells.Adaptive(150.dp) else GridCells.Fixed(1),
        contentPadding = PaddingValues(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.fillMaxSize()
    ) {
        // The history card needs the root folder, the option turned on and at least one history
        // entry. maxLineSpan makes header rows fill a whole line whatever the column count.
        if (isRoot && OptionsGet.isShowPlayHistory && history.isNotEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }) { PlayHistoryCard(history) }
        }
        // The filter row shows in every folder, filtered or not, so an active filter can always be
        // changed or cleared.
        item(span = { GridItemSpan(maxLineSpan) }) { FilterRow() }
        if (isRoot && subsCount > 0 && !isFiltering) {
            item(span = { GridItemSpan(maxLineSpan) }) { SubsFolderEntry(subsCount, onNavToSubs) }
        }
        // The prefixes keep keys distinct when a folder and a file share an id: id 5 becomes "f5"
        // and "d5". A repeated key in a lazy grid throws.
        items(subFolders, key = { "f" + it.id }) {
            if (isGrid) FolderStateItemGridMode(it, onNavToFolder) else FolderBaseItem(it, onNavToFolder)
        }
        // Files are drawn in the order given. Videos use one item composable in both modes, while
        // images and audio switch on isGrid.
        items(allFiles, key = { "d" + it.downloadEntity.id }) {
            when (it) {
                is VideoState -> VideoStateItem(it)
                is ImageState -> if (isGrid) ImageStateItemGridMode(it) else ImageStateItem(it)
                is AudioState -> if (isGrid) AudioStateItemGridMode(it) else AudioStateItem(it)
            }
        }
    }
}

@Composable
private fun SubsFolderEntry(count: Int, onClick: () -> Unit) {
    // The whole card is the click target. The label adds the count in parentheses, for example
    // "(3)".
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Subtitles, null, Modifier.size(32.dp))
            Text(LangState.getString(R.string.folder_subscription) + "($count)", Modifier.padding(start = 8.dp))
        }
    }
}

/*
 * Shows the full-screen wallpaper dialog while isShowWallList is true. A tab row switches between
 * the online list and the downloaded list, and WallOptions sits below both. Every action is
 * delegated to WallState: search and download run in ioLaunch, and picking, cropping and setting
 * the current wallpaper go through activity result launchers. Each grid tile is a WallItem, which
 * shows the thumbnail, a downloaded mark or download progress, and a border on the current
 * wallpaper. onGo is handed to the online list, which calls it with WallState.apiHost after
 * closing the dialog.
 */
package com.torrovia.wall.ui

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import com.torrovia.videoui.R
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.wall.DownloadWallThumbs
import com.torrovia.wall.WallPaper
import com.torrovia.wall.WallState
import com.torrovia.wall.pref.Pref

/**
 * The wallpaper page: online list (search by tag, download), downloaded list (set current, crop,
 * delete, import a picture) and the settings of the current wallpaper.
 */
@Composable
fun WallPage(isShowWallList: MutableState<Boolean>, onGo: (String) -> Unit) {
    // Returning early removes the dialog entirely; closing the dialog just sets the flag to false.
    if (!isShowWallList.value) return
    Dialog(
        onDismissRequest = { isShowWallList.value = false },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.padding(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.wallpaper), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                    IconButton(onClick = { isShowWallList.value = false }) {
                        Icon(ImageVector.vectorResource(R.drawable.close), "Close")
                    }
                }
                // The selected tab lives in WallState, so it survives closing and reopening the
                // dialog.
                TabRow(selectedTabIndex = WallState.wallTabIndex) {
                    Tab(WallState.wallTabIndex == 0, { WallState.wallTabIndex = 0 }, text = { Text(stringResource(R.string.online_wallpaper)) })
                    Tab(WallState.wallTabIndex == 1, { WallState.wallTabIndex = 1 }, text = { Text(stringResource(R.string.downloaded)) })
                }
                Box(Modifier.weight(1f)) {
                    if (WallState.wallTabIndex == 0) OnlineWallList(isShowWallList, onGo) else DownloadedWallList()
                }
                // WallOptions sits outside the tab box, so the font colour and opacity controls
                // show under both tabs.
                WallOptions()
            }
        }
    }
}

@Composable
private fun OnlineWallList(isShowWallList: MutableState<Boolean>, onGo: (String) -> Unit) {
    val tag = remember { mutableStateOf("") }
    // Runs once each time the list enters composition, and only searches when no results are
    // loaded, so reopening keeps the previous results; the first search uses an empty tag.
    LaunchedEffect(Unit) {
        if (WallState.wallList.isEmpty()) ioLaunch { WallState.search(tag.value) }
    }
    // List thumbnails are cached in cacheDir/del_on_start.
    LaunchedEffect(WallState.wallList.toList()) {
        val list = WallState.wallList.toList()
        // The snapshot is passed on, so later edits to wallList do not affect a running thumbnail
        // job.
        ioLaunch { DownloadWallThumbs(list)() }
    }
    Column {
        OutlinedTextField(
            tag.value, { tag.value = it },
            Modifier.fillMaxWidth().testTag("wall_search"),
            singleLine = true,
            placeholder = { Text(stringResource(R.string.search)) },
            trailingIcon = {
                IconButton(onClick = { ioLaunch { WallState.search(tag.value) } }) {
                    Icon(ImageVector.vectorResource(R.drawable.magnify), stringResource(R.string.search))
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { ioLaunch { WallState.search(tag.value) } })
        )
        if (WallState.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        Text(
            stringResource(R.string.source_wallhaven),
            Modifier.clickable { isShowWallList.value = false; onGo(WallState.apiHost) }.padding(4.dp),
            style = MaterialTheme.typography.labelSmall
        )
        LazyVerticalGrid(GridCells.Fixed(3), Modifier.weight(1f)) {
            // Tiles are keyed by id, so a tile keeps its state when the list changes around it.
            items(WallState.wallList, key = { it.id }) { wall ->
                WallItem(wall, Modifier.clickable {
                    // Taps on a wallpaper that is already downloading are ignored, so the same
                    // download is not started twice.
                    if (wall.downloadStatus != "downloading") ioLaunch { WallState.downloadWallPaper(wall, isShowWallList) }
                })
            }
        }
    }
}

@Composable
private fun DownloadedWallList() {
    val activity = LocalActivity.current
    // Both import and crop end here, and only a RESULT_OK result reaches WallState.onCropSuccess.
    val cropLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) WallState.onCropSuccess()
    }
    // uri is null when the picker is cancelled. A null crop intent from WallState also ends the
    // flow quietly.
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null && activity != null) WallState.getCropPicUriIntent(uri, activity)?.let { cropLauncher.launch(it) }
    }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.import_image), Modifier.weight(1f).padding(4.dp))
            IconButton(onClick = { pickLauncher.launch("image/*") }) {
                Icon(ImageVector.vectorResource(R.drawable.add_photo), stringResource(R.string.import_image))
            }
        }
        LazyVerticalGrid(GridCells.Fixed(3), Modifier.weight(1f)) {
            items(WallState.wallDownloadList, key = { it.id }) { wall ->
                Column {
                    // Tapping a tile makes it the current wallpaper and stores the choice.
                    WallItem(wall, Modifier.clickable { WallState.setCurrentWallPaperAndSyncPref(wall) })
                    Row(horizontalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxWidth()) {
                        // Cropping needs an activity; when there is none, or WallState returns no
                        // intent, the tap does nothing.
                        IconButton(onClick = {
                            activity?.let { a -> WallState.getCropWallPaperIntent(wall, a)?.let { cropLauncher.launch(it) } }
                        }) { Icon(ImageVector.vectorResource(R.drawable.crop), "Crop ${wall.id}") }
                        // Deleting runs in ioLaunch because it works on files.
                        IconButton(onClick = { ioLaunch { WallState.delWall(wall) } }) {
                            Icon(ImageVector.vectorResource(R.drawable.delete), "${stringResource(R.string.delete)} ${wall.id}")
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun WallItem(wall: WallPaper, modifier: Modifier) {
    // WallPaper is not a data class, so this compares object references.
    val isCurrent = WallState.currentWallPaper == wall
    Box(
        modifier.padding(3.dp).aspectRatio(9f / 16f)
            .border(if (isCurrent) 2.dp else 0.dp, if (isCurrent) MaterialTheme.colorScheme.primary else Color.Transparent)
            .testTag("wall_${wall.id}")
    ) {
        AsyncImage(
            wall.thumbLocalPathState ?: wall.thumbUrl.ifEmpty { wall.localPath }, wall.id,
            Modifier.fillMaxSize(), contentScale = ContentScale.Crop
        )
        // The downloaded mark takes priority; a progress bar shows only while a download is
        // running.
        if (wall.downloaded) {
            Icon(ImageVector.vectorResource(R.drawable.download_done), stringResource(R.string.downloaded),
                Modifier.align(Alignment.TopEnd), tint = Color.White)
        } else if (wall.downloadStatus == "downloading") {
            // Clamped so a progress value outside 0..1 still draws a valid bar.
            LinearProgressIndicator({ wall.downloadProgress.coerceIn(0f, 1f) }, Modifier.fillMaxWidth().align(Alignment.BottomCenter))
        }
    }
}

@Composable
private fun WallOptions() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { WallState.changeWallDarkMode(WallState.currentWallPaper) }) {
            // Tinted with the current font colour, so the button shows what
            // WallState.changeWallDarkMode will switch.
            Icon(ImageVector.vectorResource(R.drawable.darkmode), "Font colour", tint = WallState.currentWallPaper.fontColor)
        }
        Icon(ImageVector.vectorResource(R.drawable.opacity), null)
        // The 0..1 opacity is shown as a percentage, for example 0.35 shows 35.
        Text(stringResource(R.string.opacity_percent, (WallState.toolBarOpacity * 100).toInt().toString()))
        Slider(
            WallState.toolBarOpacity,
            {
                WallState.toolBarOpacity = it
                // Stored as whole percent, and toLong drops the fraction, so 0.356 is saved as 35.
                Pref.setLong(Pref.KEY_TOOLBAR_OPACITY, (it * 100).toLong())
            },
            Modifier.weight(1f).testTag("wall_opacity")
        )
    }
}

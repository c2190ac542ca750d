/*
 * Builds a video's dropdown from shared menu parts: delete, rename, an optional move, export,
 * link, source page, and an optional open-in-other-app. Every part receives the same expanded
 * state. Changes are applied to the in-memory VideoState on the main thread and saved through
 * VideoRepository in the background.
 */
package com.torrovia.videolib.components.downloaded.video

import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuDel
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuExport
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuLink
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuMove
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuOpenOtherApp
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuRename
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuWebUrl
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.user_action.video.VideoMenuAction
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.video_export.VideoExportAll

/**
 * 视频的菜单。isBaseExpandedMenu 为 true 时(已下载页)多出移动与用其他应用打开；
 * onBeforeDel 在确认删除后、删除前调用(播放器列表用它先切走正在播放的视频)
 */
@Composable
fun VideoStateItemMenu(
    videoState: VideoState,
    expanded: MutableState<Boolean>,
    isBaseExpandedMenu: Boolean,
    onBeforeDel: () -> Unit
) {
    // While closed, the DropdownMenu and its parts are not composed at all.
    if (!expanded.value) return
    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
        PartMenuDel(expanded, onClick = { VideoMenuAction.onDel(videoState) {} }, onConfirm = onBeforeDel)
        // Resorts after renaming because the sort can be by name (SortMethod.Name); the new name
        // is saved in the background.
        PartMenuRename(expanded, videoState.nameState, onRename = {
            videoState.nameState = it
            FolderState.calAndSort()
            ioLaunch { VideoRepository.reName(videoState, it) }
        })
        // Moving to the current folder does nothing. The old folder is looked up by folderId
        // before folderId is overwritten.
        if (isBaseExpandedMenu) PartMenuMove(expanded, onMoveToFolder = { folderState ->
            if (videoState.folderId != folderState.id) {
                FolderRepository.getFolderState(videoState.folderId).removeVideo(videoState, false)
                videoState.folderId = folderState.id
                folderState.addVideo(videoState)
                ioLaunch { VideoRepository.changeFolderId(videoState, folderState.id) }
            }
        }, videoState.folderId)
        PartMenuExport(expanded, MediaTypeEnum.Video, onExport = { uri ->
            ioLaunch {
                withMain { videoState.isExporting = true }
                val rs = VideoExportAll.videoExportAll(videoState, uri) { done, total ->
                    if (total > 0) ioLaunch { withMain { videoState.exportingProgress = done.toFloat() / total } }
                }
                withMain {
                    videoState.isExporting = false
                    SysKit.toast(LangState.getString(if (rs != null) R.string.export_success else R.string.export_fail))
                }
            }
        })
        PartMenuLink(videoState.downloadEntity.url, expanded)
        PartMenuWebUrl(videoState.fromUrl, expanded)
        val uri = videoState.locationUri
        // Offered only in the base menu and only when the video has a location Uri.
        if (isBaseExpandedMenu && uri != null) PartMenuOpenOtherApp(uri, expanded, onOpen = {
            SysKit.openFileInDirectoryAudio(DownloadEngine.appContext, uri)
        })
    }
}

/*
 * Context menu for one downloaded image, built from shared menu parts that each receive the
 * expanded flag. Handlers update in-memory folder and image state on the main thread and persist
 * through VideoRepository on an IO coroutine. Deletion runs the other way round, removing data and
 * files before touching folder state. The open-with-app entry appears only when the image has a
 * location URI.
 */
package com.torrovia.videolib.components.downloaded.images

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
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.image_export.ImageExportAll

/**
 * 图片的菜单：删除、重命名、移动、导出、链接、来源页、用其他应用打开
 */
@Composable
fun ImageStateItemMenu(expanded: MutableState<Boolean>, imageState: ImageState) {
    // The menu is composed only while expanded, so its parts are not built for a closed menu.
    if (expanded.value) {
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            PartMenuDel(expanded, onClick = {
                ioLaunch {
                    // Repository row first, then files, then the folder list on main. The image
                    // stays listed until the disk work finishes.
                    VideoRepository.delImage(imageState)
                    imageState.thisDir.deleteRecursively()
                    withMain { FolderRepository.getFolderState(imageState.folderId).removeImage(imageState) }
                }
            })
            // Rename updates the shown name and re-sorts through FolderState.calAndSort before the
            // database write starts.
            PartMenuRename(expanded, imageState.nameState, onRename = {
                imageState.nameState = it
                FolderState.calAndSort()
                ioLaunch { VideoRepository.reName(imageState, it) }
            })
            PartMenuMove(expanded, onMoveToFolder = { folderState ->
                if (imageState.folderId != folderState.id) {
                    FolderRepository.getFolderState(imageState.folderId).removeImage(imageState, false)
                    imageState.folderId = folderState.id
                    folderState.addImage(imageState)
                    // The new folder id is persisted only after the in-memory move has been made.
                    ioLaunch { VideoRepository.changeFolderId(imageState, folderState.id) }
                }
            }, imageState.folderId)
            // Export runs on IO. A non-null result counts as success, and the toast is posted on
            // main.
            PartMenuExport(expanded, MediaTypeEnum.Image, onExport = { uri ->
                ioLaunch {
                    val rs = ImageExportAll.imageExportAll(imageState, uri)
                    withMain {
                        SysKit.toast(LangState.getString(if (rs != null) R.string.export_success else R.string.export_fail))
                    }
                }
            })
            // The link entry uses the download entity's url, while the web entry uses the image's
            // fromUrl.
            PartMenuLink(imageState.downloadEntity.url, expanded)
            PartMenuWebUrl(imageState.fromUrl, expanded)
            // With no location URI there is no open-with entry. The open call uses
            // DownloadEngine's app context, not the activity.
            imageState.locationUri?.let { uri ->
                PartMenuOpenOtherApp(uri, expanded, onOpen = {
                    SysKit.openFileInDirectoryAudio(DownloadEngine.appContext, uri)
                })
            }
        }
    }
}
